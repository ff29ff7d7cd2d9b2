/*
 * Callbacks that the upload runnables in this package invoke on the handler's thread for raw and
 * parsed results.
 */
package com.dornebex.upload;

import android.graphics.Bitmap;

import java.util.Hashtable;

public interface UploadListener {
	public void onUploadResponse(String response);

	public void onUploadResult(Hashtable<String, String> ht);

	public void onBitmapUploaded(Bitmap bmp, String path);
}
