/*
 * Runs Facebook actions for a screen that must forward onCreate, onResume, onSaveInstanceState,
 * onActivityResult and onDestroy to it. The post, share and comments entry points only record a
 * PendingAction through performAction. Once a session is open, directly or through call, the
 * listener receives that action and is expected to call the matching present method, which does
 * the work. pendingAction and awaitingResult are the shared state. They survive recreation through
 * the saved bundle, keep onResume from handing over the same action twice, and are cleared by
 * handlePostResponse or a failed session.
 */
package com.dornebex.socialnetworking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dornebex.R;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;
import com.dornebex.utils.Preferences;

/**
 * Facebook for the sign-in and promotion screens: sign-in and profile read, Open Graph posts, share
 * and the comment count. An action that needs a session opens one first; once it is open the
 * listener gets the pending action through setPendingAction and calls the matching present method.
 */
public class FacebookController implements Session.StatusCallback {

	final String tag = getClass().getSimpleName();
	final Activity activity;
	final ShareResultListener listener;
	PendingAction pendingAction = PendingAction.NONE;
	/**
	 * True from the moment an action is requested until handlePostResponse or a failed session
	 * clears it.
	 */
	boolean awaitingResult = false;

	private LoadingDialog progressDialog;
	private FacebookDialog.PendingCall pendingCall;
	/**
	 * Remembered by publishStory for presentCommentsPlugin; it is "" until publishStory runs.
	 */
	private String storyLink = "";

	public FacebookController(Activity activity, ShareResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// An action that was pending when the screen was recreated goes on in onResume
		if (savedInstanceState != null) {
			// The stored text always comes from pendingAction.name() in onSaveInstanceState, so
			// valueOf finds a constant. NONE is the fallback when the key is absent.
			pendingAction = PendingAction.valueOf(savedInstanceState.getString(
					"pending_action", PendingAction.NONE.name()));
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		// This resends the action after a recreation, because pendingAction is restored but
		// awaitingResult starts out false again.
		if (pendingAction != PendingAction.NONE && !awaitingResult
				&& session != null && session.isOpened()) {
			awaitingResult = true;
			listener.setPendingAction(pendingAction);
		}
	}

	public void onPause() {
		// Nothing is held while paused: the session calls back the controller that opened it.
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString("pending_action", pendingAction.name());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The native share dialog's result goes to DialogCallback
		if (FacebookDialog.handleActivityResult(activity, pendingCall, requestCode,
				data, new DialogCallback(this))) {
			// pendingCall is cleared only when the SDK handled this result, so an unrelated
			// activity result keeps it.
			pendingCall = null;
		}
	}

	public void onDestroy() {
		hideProgress();
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (session.isOpened()) {
			// The listener gets pendingAction as it stands, which is NONE if no action was
			// requested.
			listener.setPendingAction(pendingAction);
		} else {
			pendingAction = PendingAction.NONE;
			awaitingResult = false;
			Logger.logError(tag, "" + exception);
			// With a null exception the message is the session state's name.
			listener.showError("" + (exception != null ? exception.getMessage() : state));
		}
	}

	/**
	 * Makes sure a session is open for the action, then hands the action to the listener.
	 */
	private void performAction(PendingAction action) {
		pendingAction = action;
		// Set before opening the session so that an onResume during the login screen does not hand
		// the action over a second time.
		awaitingResult = true;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			listener.setPendingAction(pendingAction);
		} else {
			// true allows the login UI. The outcome arrives later in call, where this controller
			// is the status callback.
			Session.openActiveSession(activity, true, this);
		}
	}

	public void readProfile() {
		performAction(PendingAction.READ_PROFILE);
	}

	public void fetchMeProfile() {
		Session session = Session.getActiveSession();
		// Uses the active session as it is; UserProfileCallback handles the profile reply
		// asynchronously.
		Request.newMeRequest(session, new UserProfileCallback(this, session))
				.executeAsync();
	}

	public void postOpenGraph(Activity activity, String imageUrl, String title,
			String description, String actionProperty, String objectType,
			String actionType) {
		performAction(PendingAction.POST_OPEN_GRAPH);
	}

	public void presentOpenGraphDialog(Activity activity, String imageUrl,
			String title, String description, String actionProperty,
			String objectType, String actionType) {
		// handlePostResponse, which dismisses this dialog, also clears pendingAction and
		// awaitingResult.
		showProgress(activity);
		new OpenGraphPostTask(this, objectType, imageUrl, title, description,
				actionProperty, activity).execute();
	}

	public void postShare(Activity activity, String imageUrl, String title,
			String message, String link) {
		performAction(PendingAction.POST_STATUS);
	}

	/**
	 * Shares through the Facebook app's dialog when one is installed, otherwise through the web feed
	 * dialog.
	 */
	public void presentShareDialog(Activity activity, String imageUrl,
			String title, String message, String link) {
		if (FacebookDialog.canPresentShareDialog(activity)) {
			// present returns a PendingCall that onActivityResult needs in order to route the
			// result.
			pendingCall = new FacebookDialog.ShareDialogBuilder(activity)
					.setLink(link).setName(title).setDescription(message)
					.setPicture(imageUrl).build().present();
		} else {
			Bundle params = new Bundle();
			params.putString("name", title);
			params.putString("description", message);
			params.putString("link", link);
			params.putString("picture", imageUrl);
			// The web dialog uses the active session, and its completion goes to
			// WebDialogCompleteListener rather than onActivityResult.
			new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(),
					params).setOnCompleteListener(
					new WebDialogCompleteListener(this, activity)).build().show();
		}
	}

	public void showCommentsPlugin(Activity activity, String imageUrl,
			String title, String description, String objectUrl, String objectType) {
		performAction(PendingAction.READ_GRAPH_OBJECT);
	}

	/**
	 * Reads the comment count of the story link again, with progress shown.
	 */
	public void presentCommentsPlugin(Activity activity, String imageUrl,
			String title, String description, String objectUrl, String objectType) {
		showProgress(activity);
		new CommentCountTask(this, storyLink, activity).execute();
	}

	/**
	 * Keeps the promotion's story link and shows its comment count. The count is public, so no
	 * session is needed.
	 */
	public void publishStory(Activity activity, String link, String name,
			String description, String caption, String objectType) {
		storyLink = link;
		// No dialog is shown here, unlike in presentCommentsPlugin.
		new CommentCountTask(this, link, activity).execute();
	}

	void handlePostResponse(Response response, Activity activity) {
		dismissProgress();
		pendingAction = PendingAction.NONE;
		awaitingResult = false;
		// A null response gets the default error text; an error message of null shows as "null".
		if (response == null) {
			listener.showError(activity.getString(R.string.deafult_error_msg));
		} else if (response.getError() != null) {
			listener.showError("" + response.getError().getErrorMessage());
		} else {
			listener.showSuccess(activity.getString(R.string.result_fb_successful),
					"action");
		}
	}

	/**
	 * Stores the Facebook profile and token when store is true; otherwise clears them.
	 */
	void storeUserSession(boolean store, String accessToken, String expires,
			String name, String firstName, String lastName, String fbid,
			String state, String country, String gender, String dob,
			String email, String link) {
		Preferences prefs = Preferences.getInstance(activity);
		if (!store) {
			// Clearing returns at once, so none of the other arguments are used.
			prefs.resetFacebookPreferences();
			return;
		}
		prefs.setFbAccessToken(accessToken);
		prefs.setFbExpireStr(expires);
		prefs.setFbLoginName(name);
		prefs.setFbFirstName(firstName);
		prefs.setFbLastName(lastName);
		prefs.setFbUserId(fbid);
		prefs.setFbState(state);
		prefs.setFbCountry(country);
		prefs.setFbGender(gender);
		prefs.setFbBirthday(dob);
		prefs.setFbEmail(email);
		prefs.setFbProfile(link);
	}

	private void showProgress(Activity activity) {
		if (!activity.isFinishing()) {
			// The dialog is not shown on a finishing activity; in that case progressDialog keeps
			// its previous value.
			progressDialog = AppUtils.showLoadingDialog(activity, "",
					activity.getString(R.string.loading_msg));
		}
	}

	/**
	 * May be called from a request's worker thread, so the dialog is hidden on the UI thread.
	 */
	void dismissProgress() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulled after dismissal, so onDestroy after a dismissProgress does nothing.
			progressDialog = null;
		}
	}
}
