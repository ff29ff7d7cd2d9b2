/*
 * Runs one multipart upload off the calling thread and posts the raw response to the given
 * handler. The URL is ApiEndpoints.BASE_URL followed by v4 (v4_test in test mode) and the path, so
 * path "/photos" gives BASE_URL + "v4/photos". Files go under the field name userfile.
 */
package com.dornebex.upload;

import android.content.Context;
import android.os.Handler;

import com.dornebex.net.ApiEndpoints;
import com.dornebex.utils.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

class MultiUploadThread extends Thread {

    private final Context context;
    private final Handler handler;
    private final UploadListener listener;
    private final String path;
    private final Hashtable formData;
    private final ArrayList files;

    MultiUploadThread(Context c, String path,
            Hashtable<String, String> ht, ArrayList<File> files, Handler handler, UploadListener listener) {
        this.context = c;
        this.path = path;
        this.formData = ht;
        this.files = files;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        String apiVersion = Preferences.isTestModeOn(context) ? "v4_test" : "v4";
        UploadResponse response = Uploader.postMultipart(new StringBuilder(String.valueOf(ApiEndpoints.BASE_URL)).append(apiVersion + path).toString(), formData, files, "userfile");
        // The listener is reached only through the handler, not from this thread.
        handler.post(new MultiUploadResultRunnable(this, listener, response));
    }

}
