/*
 * The owner posts it to the main thread, and run() calls execute there, because AsyncTask must be
 * started on that thread. doInBackground streams the URL into a cache file. onPostExecute, back on
 * the main thread, hands the file to FileUploader with the fragment as its callback. Any failure
 * is logged and yields null, and a null file uploads nothing, so the fragment gets no result.
 */
package com.dornebex.ui.promotions;

import android.net.Uri;
import android.os.AsyncTask;

import com.dornebex.upload.FileUploader;
import com.dornebex.utils.Logger;
import com.dornebex.utils.WebAppInterface;
import com.dornebex.utils.images.ImageShare;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picked file that lives on the web into the cache on a worker thread, then uploads it
 * from the main thread (FileUploader delivers its result to the thread it was called on). It is
 * posted on the main thread and starts itself there.
 */
class DownloadTask extends AsyncTask<Void, Void, File> implements Runnable
{

    final WebViewFragment host;
    private final String fileUrl;
    private final File cacheDir;

    DownloadTask(WebViewFragment host, String fileUrl)
    {
        this.host = host;
        this.fileUrl = fileUrl;
        // Taken in the constructor, while the fragment is still attached, instead of on the worker
        // thread.
        this.cacheDir = host.getActivity().getCacheDir();
    }

    @Override
    public void run()
    {
        execute();
    }

    @Override
    protected File doInBackground(Void... params)
    {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            String name = Uri.parse(fileUrl).getLastPathSegment();
            // Example: a url ending in /files/photo.jpg gives temp_raffle_photo.jpg, and a url
            // with no path segment gives temp_raffle_download.
            File file = new File(cacheDir, "temp_raffle_" + (name == null ? "download" : name));
            ImageShare.saveStream(conn.getInputStream(), file);
            conn.disconnect();
            return file;
        } catch (Exception e) {
            Logger.logError(host.tag, "" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file)
    {
        if (file != null)
            FileUploader.upload(WebAppInterface.getConnectionUrl(), file, host);
    }
}
