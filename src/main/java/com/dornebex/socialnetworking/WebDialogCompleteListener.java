package com.dornebex.socialnetworking;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.dornebex.R;

/**
 * Reports a web dialog's outcome. Unlike DialogCallback, it leaves pendingAction and
 * awaitingResult untouched.
 */
class WebDialogCompleteListener implements OnCompleteListener {

	final FacebookController controller;
	private final Activity activity;

	WebDialogCompleteListener(FacebookController facebookController,
			Activity activity) {
		controller = facebookController;
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		// Any non-null error goes to showError. The "" prefix turns a null message into the text
		// "null". A dialog closed without posting gives no post id and reports nothing.
		if (error != null) {
			controller.listener.showError("" + error.getMessage());
		} else if (values != null && values.getString("post_id") != null) {
			controller.listener.showSuccess(
					activity.getString(R.string.result_fb_successful), "share");
		}
	}

}
