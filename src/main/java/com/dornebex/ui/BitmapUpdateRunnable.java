/*
 * Sets the picture and filePath in the same step, so the photo shown and the path kept always
 * match. It touches a view, so it must run on the main thread.
 */
package com.dornebex.ui;

import android.graphics.Bitmap;

/**
 * Shows the resized profile photo and keeps its path, so the resized copy is the one uploaded.
 */
class BitmapUpdateRunnable implements Runnable {

	final SignUpActivity activity;
	final Bitmap bitmap;
	final String path;
	BitmapUpdateRunnable(SignUpActivity activity, Bitmap bitmap, String path) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.path = path;
	}

	@Override
	public void run() {
		this.activity.profileImage.setImageBitmap(bitmap);
		this.activity.filePath = path;
	}

}
