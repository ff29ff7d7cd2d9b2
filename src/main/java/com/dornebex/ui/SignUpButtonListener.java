/*
 * Routes a click on any attached view to the sign-up activity's submitForm; the clicked view is
 * not read.
 */
package com.dornebex.ui;

import android.view.View;

/**
 * Submits the sign-up form when the attached view is clicked.
 */
class SignUpButtonListener implements View.OnClickListener {

	final SignUpActivity activity;
	SignUpButtonListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.submitForm();
	}

}
