/*
 * Carries one image request through a two-phase cycle. The worker run fetches through the loader,
 * then reposts the same object to the loader's main-thread handler to deliver the result.
 */
package com.dornebex.utils.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Runs twice: first on a worker thread, where it fetches the bitmap, then, posted to the main
 * thread, where it hands the bitmap to the view.
 */
class ImageLoadTask implements Runnable
{
    final ImageLoader loader;
    private final String url;
    private final ImageView imageView;
    private final int reqWidth;
    private final int reqHeight;
    /**
     * Acts as the phase flag. Null means the fetch is still to do; once it is set, the next run
     * delivers.
     */
    private Bitmap bitmap;

    ImageLoadTask(ImageLoader loader, String url, ImageView imageView, int reqWidth, int reqHeight)
    {
        this.loader = loader;
        this.url = url;
        this.imageView = imageView;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    public void run()
    {
        if (bitmap == null)
        {
            bitmap = loader.fetchBitmap(url, reqWidth, reqHeight);
            if (bitmap != null)
            {
                // The task is posted only when a bitmap arrived. On failure nothing is posted, so
                // the view keeps its placeholder.
                loader.handler.post(this);
            }
        }
        else
        {
            loader.deliverBitmap(url, imageView, bitmap);
        }
    }
}
