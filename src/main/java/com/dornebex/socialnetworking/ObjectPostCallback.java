/*
 * Handles the result of the batch's "createObject" request in OpenGraphPostTask: an error
 * dismisses the controller's progress and is logged, while success is left to the task's
 * handleResponses.
 */
package com.dornebex.socialnetworking;

import com.facebook.FacebookRequestError;
import com.facebook.Request.Callback;
import com.facebook.Response;
import com.dornebex.utils.Logger;

class ObjectPostCallback implements Callback {

	final OpenGraphPostTask task;

	ObjectPostCallback(OpenGraphPostTask openGraphPostTask) {
		task = openGraphPostTask;
	}

	@Override
	public void onCompleted(Response response) {
		FacebookRequestError error = response.getError();

		if (error != null) {
			task.controller.dismissProgress();
			Logger.logError(task.controller.tag, "" + error.getErrorMessage());
		}
	}

}
