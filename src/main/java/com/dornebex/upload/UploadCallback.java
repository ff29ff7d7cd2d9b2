/*
 * Implementers get the raw response text, the parsed parameter table, which can be null, and a
 * bitmap with its file path.
 */
package com.dornebex.upload;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * Receives the outcome of a single-file upload started with FileUploader. The same three events as
 * UploadListener, under the names the web page screen uses.
 */
public interface UploadCallback {
	public void onUploadResult(String statusCode);

	public void onImageCaptured(Bitmap bitmap, String path);

	public void onParamsReady(Hashtable<String, String> params);
}
