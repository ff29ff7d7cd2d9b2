/*
 * Uploads one file off the calling thread and posts a parsed result table to the handler.
 */
package com.dornebex.upload;

import android.os.Handler;

import com.dornebex.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

class SingleUploadThread extends Thread {

    private final File file;
    private final String baseUrl;
    private final Handler handler;
    private final UploadListener listener;

    SingleUploadThread(File file, String path, Handler handler, UploadListener listener) {
        this.file = file;
        // Unlike the multi upload, the path is used as the full URL, with no base or version
        // prefix.
        this.baseUrl = path;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<File> list = new ArrayList<File>();
        list.add(file);
        UploadResponse response = Uploader.postMultipart(baseUrl, null, list, "prodimg");
        Hashtable<String, String> ht = null;
        // The table is built only from a non-blank body, so a failed request reaches the listener
        // as null.
        if (response != null && !AppUtils.isNullOrBlank(response.body)) {
            ht = Uploader.parseUploadResponse(response.body, file.getName(), file.getPath());
        }
        handler.post(new SingleUploadResultRunnable(this, listener, ht));
    }
}
