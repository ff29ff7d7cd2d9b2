/*
 * Handles the result of the Open Graph action request that OpenGraphPostTask adds to its batch: on
 * error it dismisses the controller's progress and logs the message, and success does nothing
 * here.
 */
package com.dornebex.socialnetworking;

import com.facebook.FacebookRequestError;
import com.facebook.Request.Callback;
import com.facebook.Response;
import com.dornebex.utils.Logger;

class ActionPostCallback implements Callback {

	final OpenGraphPostTask task;

	ActionPostCallback(OpenGraphPostTask openGraphPostTask) {
		task = openGraphPostTask;
	}

	@Override
	public void onCompleted(Response response) {
		FacebookRequestError error = response.getError();
		if (error != null) {
			task.controller.dismissProgress();
			Logger.logError(task.controller.tag, error.getErrorMessage());
		}
	}

}
