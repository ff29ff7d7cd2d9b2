// Stand-in for the lanrania SDK's obfuscated error helper (the SDK's internals are not
// available): turns a request error into a message for the app's error listener.
package com.lanrania.sdk.a;

public class ad {

    public static String a(ac error) {
        return error.getCause().getClass().getSimpleName() + ": " + error.getMessage();
    }
}
