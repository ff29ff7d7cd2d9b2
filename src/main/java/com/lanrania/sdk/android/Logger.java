/*
 * Writes SDK messages to the Android debug log under the caller's tag; a null message is logged as
 * the text "null".
 */
package com.lanrania.sdk.android;

import android.util.Log;

/**
 * The SDK's logger
 */
class Logger {

    static void log(String tag, String message) {
        // Messages may be null (an exception without one); Log refuses a null message.
        Log.d(tag, String.valueOf(message));
    }
}
