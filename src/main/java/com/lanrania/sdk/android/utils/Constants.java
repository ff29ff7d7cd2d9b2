package com.lanrania.sdk.android.utils;

/**
 * SDK constants
 */
public class Constants {

    /**
     * How many usable banners may follow the current one before a banner script gave up on is
     * purged.
     */
    public static final int MAX_CACHED_BANNERS = 3;
}
