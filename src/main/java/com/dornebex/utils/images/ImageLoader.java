/*
 * Queues each request not answered from memory on a lazily created pool of three workers. A worker
 * waits while work is paused, then checks the memory cache, the disk file named by the URL's hash,
 * and finally the network. It posts the result back through the main-thread handler. The
 * pendingViews map, touched only on the main thread, decides whether a late bitmap still belongs
 * to its view. stopLoading clears that map and drops the pool, so the next load rebuilds it.
 */
package com.dornebex.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;
import com.dornebex.utils.image.ImageLoadCallback;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps over HTTP on worker threads and shows them in ImageViews. Decoded bitmaps are kept
 * in a memory cache and the downloaded files in a disk cache under the app's cache directory. While
 * work is paused (a list is being scrolled) the workers wait. Call it on the main thread.
 */
public class ImageLoader
{
    private static final String tag = "ImageLoader";
    /**
     * LruCache counts entries by default, so this limits the cache to 40 bitmaps, whatever their
     * size.
     */
    private static final int memoryCacheEntries = 40;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; only flushCache enforces it.
     */
    private static final long diskCacheBytes = 10 * 1024 * 1024;

    private final File cacheDir;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(memoryCacheEntries);
    /**
     * The URL each view waits for. A recycled view asks for another URL, so a late bitmap for the
     * old one is dropped.
     */
    private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
    /**
     * Bound to the main looper, so tasks posted here deliver bitmaps on the thread that owns the
     * views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first network-bound load and again after stopLoading.
     */
    private ThreadPoolExecutor executor;
    private final Object pauseLock = new Object();
    /**
     * Read and written only while holding pauseLock, which workers also use to wait.
     */
    private boolean pauseWork = false;
    private ImageLoadCallback loadCallback;

    public ImageLoader(Context context)
    {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /**
     * Shows the placeholder at once, then the image, decoded down to about the requested size.
     */
    public void loadImage(String url, ImageView imageView, int placeholderResId, float reqWidth, float reqHeight)
    {
        // Removing the pending entry matters: without it, a bitmap still loading for the view's
        // earlier URL would replace the placeholder.
        if (AppUtils.isNullOrBlank(url))
        {
            pendingViews.remove(imageView);
            imageView.setImageResource(placeholderResId);
            return;
        }
        // The float sizes are truncated for the key, so 120.7 by 80.2 looks up the same entry as
        // 120 by 80.
        Bitmap bitmap = memoryCache.get(cacheKey(url, (int) reqWidth, (int) reqHeight));
        if (bitmap != null)
        {
            pendingViews.remove(imageView);
            showBitmap(imageView, bitmap);
            return;
        }
        imageView.setImageResource(placeholderResId);
        // Overwrites any earlier URL for this view, which makes the earlier request's result drop
        // out in deliverBitmap.
        pendingViews.put(imageView, url);
        if (executor == null)
        {
            // Idle workers end after a second, so a finished screen leaves no threads behind.
            executor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }
        // Each call queues its own task. Two views with the same URL both queue one, and the later
        // task usually finds the first one's bitmap in memory.
        executor.execute(new ImageLoadTask(this, url, imageView, (int) reqWidth, (int) reqHeight));
    }

    public void displayImage(String url, ImageView imageView, int placeholderResId, int reqWidth, int reqHeight)
    {
        // The ints widen to float and are truncated back, so the sizes reach loadImage unchanged.
        loadImage(url, imageView, placeholderResId, reqWidth, reqHeight);
    }

    public void setLoadCallback(ImageLoadCallback loadCallback)
    {
        this.loadCallback = loadCallback;
    }

    /**
     * True makes the workers wait (while a list scrolls); false lets them go on.
     */
    public void setPauseWork(boolean pauseWork)
    {
        synchronized (pauseLock)
        {
            this.pauseWork = pauseWork;
            if (!pauseWork)
            {
                // Only resuming needs a wake-up. Workers blocked in fetchBitmap recheck the flag
                // and continue.
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Trims the disk cache to its size limit, dropping the files used longest ago.
     */
    public void flushCache()
    {
        // Null when the directory is missing or cannot be listed; there is nothing to trim then.
        File[] files = cacheDir.listFiles();
        if (files == null)
        {
            return;
        }
        List<File> list = new ArrayList<File>(Arrays.asList(files));
        long total = 0;
        for (File file : list)
        {
            total += file.length();
        }
        // Repeatedly removes the file with the oldest modification time until the total fits. For
        // example, files of 6, 3 and 4 MiB total 13 MiB; if the 6 MiB file is oldest, removing it
        // leaves 7 MiB and the loop stops.
        while (total > diskCacheBytes && !list.isEmpty())
        {
            File oldest = list.get(0);
            for (File file : list)
            {
                if (file.lastModified() < oldest.lastModified())
                {
                    oldest = file;
                }
            }
            total -= oldest.length();
            oldest.delete();
            list.remove(oldest);
        }
    }

    /**
     * Only trims the disk; it does not call setPauseWork, so the workers keep running.
     */
    public void pause()
    {
        flushCache();
    }

    /**
     * Same as pause: a disk trim with no effect on the workers.
     */
    public void pauseLoading()
    {
        flushCache();
    }

    /**
     * Stops the workers and trims the disk cache. A later load starts new workers.
     */
    public void closeCache()
    {
        // Stops the workers first, then trims the files on disk.
        stopLoading();
        flushCache();
    }

    public void release()
    {
        closeCache();
    }

    public void releaseResources()
    {
        closeCache();
    }

    public void clearMemoryCache()
    {
        // Affects only decoded bitmaps; the disk files stay.
        memoryCache.evictAll();
    }

    public void clearCache()
    {
        clearMemoryCache();
    }

    /**
     * Cancels the queued and running loads; their views keep what they show.
     */
    public void stopLoading()
    {
        if (executor != null)
        {
            // shutdownNow drops queued tasks and interrupts running workers. A worker waiting on
            // pauseLock then returns null and posts nothing.
            executor.shutdownNow();
            executor = null;
        }
        // With the map empty, any bitmap already posted fails the URL check in deliverBitmap and
        // is dropped.
        pendingViews.clear();
    }

    public void cancelRequests()
    {
        stopLoading();
    }

    private static String cacheKey(String url, int reqWidth, int reqHeight)
    {
        // Size is part of the key, so the same URL at 120 by 80 and at 240 by 160 caches two
        // separate bitmaps.
        return url + "@" + reqWidth + "x" + reqHeight;
    }

    /**
     * Runs on a worker thread. Returns null when paused work was cancelled or the image could not
     * be had.
     */
    Bitmap fetchBitmap(String url, int reqWidth, int reqHeight)
    {
        synchronized (pauseLock)
        {
            try
            {
                // Waiting in a loop rechecks the flag after every wake-up, including spurious
                // ones.
                while (pauseWork)
                {
                    pauseLock.wait();
                }
            }
            catch (InterruptedException e)
            {
                return null;
            }
        }
        String key = cacheKey(url, reqWidth, reqHeight);
        // Checked again because another worker may have stored this key while this task sat in the
        // queue.
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null)
        {
            return bitmap;
        }
        // The name is the hex SHA-1 of the URL only, so every requested size decodes from one
        // shared download.
        File file = new File(cacheDir, AppUtils.sha1Hex(url));
        // Because of short-circuit evaluation, the download runs only when no file exists yet.
        if (!file.exists() && !download(url, file))
        {
            return null;
        }
        // The file's time marks its last use for flushCache.
        file.setLastModified(System.currentTimeMillis());
        bitmap = decodeSampled(file.getPath(), reqWidth, reqHeight);
        if (bitmap == null)
        {
            // not an image: fetch it again next time
            file.delete();
            return null;
        }
        // Called from a worker thread; android.util.LruCache synchronizes its own methods.
        memoryCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Runs on the main thread with a loaded bitmap. The view gets it only if it still waits for
     * that URL.
     */
    void deliverBitmap(String url, ImageView imageView, Bitmap bitmap)
    {
        // get returns null for a view no longer waiting, and url.equals(null) is false, so such a
        // view is left alone.
        if (url.equals(pendingViews.get(imageView)))
        {
            pendingViews.remove(imageView);
            showBitmap(imageView, bitmap);
        }
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
        // Fires for memory-cache hits in loadImage as well as for deliveries from workers.
        if (loadCallback != null)
        {
            loadCallback.onBitmapLoaded(bitmap);
        }
    }

    private boolean download(String url, File file)
    {
        HttpURLConnection conn = null;
        File tempFile = null;
        try
        {
            // Written to a temporary file first, so a broken download never looks cached.
            tempFile = File.createTempFile(file.getName(), ".tmp", cacheDir);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get 15 seconds before an IOException ends the attempt.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the request; anything other than 200, including redirects that
            // are not followed, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Logger.logError(tag, "HTTP " + conn.getResponseCode() + " for " + url);
                tempFile.delete();
                return false;
            }
            ImageShare.saveStream(conn.getInputStream(), tempFile);
            // The result comes from the rename, so a failed rename reports the download as failed
            // too.
            return tempFile.renameTo(file);
        }
        catch (IOException e)
        {
            Logger.logError(tag, "" + e.getMessage());
            if (tempFile != null)
            {
                tempFile.delete();
            }
            return false;
        }
        finally
        {
            if (conn != null)
            {
                // Runs on every return path, including the early error return.
                conn.disconnect();
            }
        }
    }

    /**
     * Decodes with the largest power-of-two reduction that keeps both sides at or above the
     * requested size.
     */
    static Bitmap decodeSampled(String path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, allocating no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A zero or negative requested side skips reduction and decodes at full size.
        if (reqWidth > 0 && reqHeight > 0)
        {
            // Halves only while both sides stay at or above the request. For 1000 by 800 with a
            // request of 200 by 150, 2 gives 500 by 400 and 4 gives 250 by 200, but 8 would give
            // 125 by 100, so 4 is used.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null when the file is not a decodable image, which fetchBitmap treats as a bad
        // download.
        return BitmapFactory.decodeFile(path, options);
    }
}
