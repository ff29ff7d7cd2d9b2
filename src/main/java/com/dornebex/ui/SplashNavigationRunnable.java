/*
 * Chooses the first screen after the splash from the stored credentials and then replaces the
 * splash with it. Finishing after starting keeps the splash off the back stack, so back never
 * returns there.
 */
package com.dornebex.ui;

import android.content.Intent;

import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;

/**
 * Leaves the splash screen: a signed-in user goes to the dashboard, anyone else to the pre-login
 * screen. The splash screen is finished either way.
 */
class SplashNavigationRunnable implements Runnable {

	final SplashActivity activity;
	SplashNavigationRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Sign-in stores the user id and the access key; sign-out writes the id back to "-1".
		Preferences preferences = Preferences.getInstance(activity);
		// Both checks must pass: an id of "42" with a blank access key still goes to the pre-login
		// screen.
		boolean signedIn = !"-1".equals(preferences.getUserId("-1"))
				&& !AppUtils.isNullOrBlank(preferences.getAiJwAccessKey(""));

		Intent intent = new Intent(activity, signedIn ? DashboardActivity.class : PreLoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
