package com.dornebex.utils;

import android.util.Log;

/**
 * This class helps in building a unique tag for logging service. The prefix
 * is set as DORNEBEX_ for all the application
 */
public class Logger
{
    /**
     * This is taken from the literal, so it is 7.
     */
    private static final int prefixLength = "DORNEBEX_".length();
    public static String buildTag(String tag)
    {
        // Log tags are limited to 23 characters, so long tags are truncated
        if (tag.length() > (23 - prefixLength))
        {
            // For example, a 20-character name exceeds 16, keeps its first 15 characters and gives
            // a 22-character tag.
            return "DORNEBEX_" +  tag.substring(0, (23 - prefixLength - 1));
        }
        return "DORNEBEX_" +  tag;
    }

    public static String buildTagFor(Class<?> clazz)
    {
        return buildTag(clazz.getSimpleName());
    }

    public static void logDebugIfLoggable(String tag, String msg)
    {
        // The default level is INFO, so debug lines print only when enabled for this tag. Tags
        // over 23 characters make this throw on older Android releases.
        if (Log.isLoggable(tag, Log.DEBUG))
        {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        logError(tag, msg);
    }

    public static void logException(String tag, String msg)
    {
        logError(tag, msg);
    }
}
