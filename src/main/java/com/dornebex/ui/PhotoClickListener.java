/*
 * Starts the system image picker from the sign-up activity. The pick is therefore delivered to
 * that activity's onActivityResult under request code 1000, which its handler has to match.
 */
package com.dornebex.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the gallery to pick the profile photo. The result comes back with request code 1000.
 */
class PhotoClickListener implements View.OnClickListener {

	final SignUpActivity activity;
	PhotoClickListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A MediaStore uri, so the result handler can read the file path from its DATA column.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.activity.startActivityForResult(photoPickerIntent, 1000);
	}

}
