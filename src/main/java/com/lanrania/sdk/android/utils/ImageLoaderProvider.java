/*
 * Makes a new q on the given v at every call; no instance is kept or shared.
 */
package com.lanrania.sdk.android.utils;

import com.lanrania.sdk.a.a.q;
import com.lanrania.sdk.a.v;

/**
 * Provides the image loader working on a request queue
 */
public class ImageLoaderProvider {

    public static q getImageLoader(v requestQueue) {
        return new q(requestQueue);
    }
}
