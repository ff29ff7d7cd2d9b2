/*
 * A subclass that only forwards its constructor, so callers in this package get the same loader
 * and caches.
 */
package com.dornebex.utils.image;

import android.content.Context;

/**
 * The image loader under its other package name; all of it is in utils.images.ImageLoader.
 */
public class ImageLoader extends com.dornebex.utils.images.ImageLoader
{
    public ImageLoader(Context context)
    {
        super(context);
    }
}
