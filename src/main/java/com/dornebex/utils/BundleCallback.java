package com.dornebex.utils;

import android.os.Bundle;

/**
 * This interface manages user state retrieval response.
 */
public interface BundleCallback
{
    /**
     * This callback informs about the bundle object through related callback.
     */
    void onBundleReady(Bundle savedInstanceState);
}
