/*
 * An empty public class with no fields or methods.
 */
package com.dornebex.utils;

public class ReservedHolder
{
}
