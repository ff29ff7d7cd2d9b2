/*
 * Adapts Uploader's UploadListener events to an UploadCallback. upload creates one wrapper per
 * call around one callback, so callers never construct it. Each event passes straight through
 * under the callback's name: the raw response to onUploadResult, the table to onParamsReady, and
 * the bitmap with its path to onImageCaptured.
 */
package com.dornebex.upload;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Hashtable;

/**
 * Uploads one file through Uploader.startSingleUpload and hands the outcome to an UploadCallback.
 * Call it from a thread with a Looper, which also receives the result.
 */
public class FileUploader implements UploadListener {

    private final UploadCallback callback;

    private FileUploader(UploadCallback callback) {
        this.callback = callback;
    }

    public static void upload(String url, File file, UploadCallback callback) {
        Uploader.startSingleUpload(url, file, new FileUploader(callback));
    }

    public void onUploadResponse(String response) {
        callback.onUploadResult(response);
    }

    /**
     * The table is null when the upload failed or returned a blank body.
     */
    public void onUploadResult(Hashtable<String, String> ht) {
        callback.onParamsReady(ht);
    }

    public void onBitmapUploaded(Bitmap bmp, String path) {
        callback.onImageCaptured(bmp, path);
    }
}
