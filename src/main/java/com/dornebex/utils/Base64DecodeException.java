/*
 * A plain checked exception, thrown with or without a message text.
 */
package com.dornebex.utils;

public class Base64DecodeException extends Exception
{
    public Base64DecodeException()
    {
        super();
    }

    public Base64DecodeException(String msg)
    {
        super(msg);
    }
}
