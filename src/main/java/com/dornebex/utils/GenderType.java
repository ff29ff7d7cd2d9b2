/*
 * Gender values; Preferences stores ordinal(), so this order is persisted.
 */
package com.dornebex.utils;

public enum GenderType
{
    MALE,
    FEMALE,
    UNKNOWN
}
