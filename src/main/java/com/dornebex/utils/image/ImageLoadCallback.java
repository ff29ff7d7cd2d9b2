/*
 * ImageLoader calls this on the main thread after each bitmap it shows.
 */
package com.dornebex.utils.image;

import android.graphics.Bitmap;

/**
 * Told each time the image loader puts a loaded bitmap into a view.
 */
public interface ImageLoadCallback
{
    void onBitmapLoaded(Bitmap bitmap);
}
