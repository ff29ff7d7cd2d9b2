// Stand-in for the Facebook Android SDK 3.x FacebookDialog: the native share dialog of an installed
// Facebook app. It can be presented only when an app on the device answers ACTION_SHARE_DIALOG; it is
// started for a result, and the result the app returns (RESULT_* extras) goes to the Callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;

public class FacebookDialog {

	public static final String ACTION_SHARE_DIALOG = "com.facebook.widget.SHARE_DIALOG";
	/** Extras of the result the Facebook app answers with. */
	public static final String RESULT_DID_COMPLETE = "did_complete";
	public static final String RESULT_COMPLETION_GESTURE = "completion_gesture";
	private static final int REQUEST_CODE = 0xface;

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Intent intent = new Intent(ACTION_SHARE_DIALOG);

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra("link", link);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			intent.putExtra("name", name);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			intent.putExtra("description", description);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			intent.putExtra("picture", picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public static boolean canPresentShareDialog(Context context) {
		return context.getPackageManager().resolveActivity(new Intent(ACTION_SHARE_DIALOG), 0) != null;
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	/** Hands a dialog's result to the callback; false when the result is not that of the pending call. */
	public static boolean handleActivityResult(Context context, PendingCall pendingCall, int requestCode,
			Intent data, Callback callback) {
		// Matches the request code only; the SDK also checks the call id the result carries.
		if (pendingCall == null || requestCode != pendingCall.requestCode) {
			return false;
		}
		if (data == null) {
			callback.onError(pendingCall, new FacebookException("The Facebook dialog returned no result"), null);
		} else {
			callback.onComplete(pendingCall, data.getExtras());
		}
		return true;
	}

	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result != null && result.getBoolean(RESULT_DID_COMPLETE, false);
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result == null ? null : result.getString(RESULT_COMPLETION_GESTURE);
	}
}
