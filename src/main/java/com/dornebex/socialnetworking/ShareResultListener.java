/*
 * Receives outcomes of Facebook operations: success and error messages, comment counts, loaded
 * profiles and pending-action changes.
 */
package com.dornebex.socialnetworking;

public interface ShareResultListener {
	void showSuccess(String successMessage, String action);

	void showError(String errorMessage);

	void showCommentCount(String countStr);

	void onUserProfileLoaded(String result, String fbid);

	void setPendingAction(PendingAction action);
}
