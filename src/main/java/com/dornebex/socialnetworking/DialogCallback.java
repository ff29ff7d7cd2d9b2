/*
 * Receives the outcome of a native Facebook dialog and reports cancel, error or success to the
 * controller's listener. In every case it also clears the controller's pending action and awaiting
 * flag.
 */
package com.dornebex.socialnetworking;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FacebookDialog.Callback;
import com.facebook.widget.FacebookDialog.PendingCall;
import com.dornebex.R;

class DialogCallback implements Callback {

	final FacebookController controller;

	DialogCallback(FacebookController facebookController) {
		controller = facebookController;
	}

	@Override
	public void onError(PendingCall pendingCall, Exception error, Bundle data) {
		controller.listener.showError("" + error.getLocalizedMessage());
		controller.pendingAction = PendingAction.NONE;
		controller.awaitingResult = false;
	}

	@Override
	public void onComplete(PendingCall pendingCall, Bundle data) {
		// A dialog that did not complete reports nothing, but it still falls through to the reset
		// below.
		if (FacebookDialog.getNativeDialogDidComplete(data)) {
			String gesture = FacebookDialog
					.getNativeDialogCompletionGesture(data);
			if ("cancel".equals(gesture)) {
				controller.listener
						.showError(controller.activity
								.getString(R.string.result_dialog_text_canceled));
			} else {
				// pendingAction must be read here, before it is reset to NONE below, to tell an
				// Open Graph action ("action") from a plain share ("share").
				if (controller.pendingAction == PendingAction.POST_OPEN_GRAPH) {
					controller.listener.showSuccess(
							controller.activity
									.getString(R.string.result_fb_successful),
							"action");
				} else {
					controller.listener.showSuccess(
							controller.activity
									.getString(R.string.msg_post_success),
							"share");
				}
			}
		}
		controller.pendingAction = PendingAction.NONE;
		controller.awaitingResult = false;
	}

}
