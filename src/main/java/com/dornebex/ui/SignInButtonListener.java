/*
 * Routes a click on any attached view to the activity's attemptSignIn; the clicked view itself is
 * not read.
 */
package com.dornebex.ui;

import android.view.View;

/**
 * Signs in with the entered e-mail and password when the attached view is clicked.
 */
class SignInButtonListener implements View.OnClickListener {

	final SignInActivity activity;
	SignInButtonListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.attemptSignIn();
	}

}
