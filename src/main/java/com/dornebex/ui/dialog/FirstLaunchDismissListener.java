/*
 * When the popup closes with a wallet present, sets the first-launch preference to false; without
 * a wallet the preference is left unchanged.
 */
package com.dornebex.ui.dialog;

import android.content.DialogInterface;

import com.dornebex.utils.Preferences;

class FirstLaunchDismissListener implements DialogInterface.OnDismissListener {
	final FirstLaunchDialog popup;

	FirstLaunchDismissListener(FirstLaunchDialog popup) {
		this.popup = popup;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (popup.hasWallet) {
			Preferences.getInstance(popup.context).setFirstLaunch(false);
		}
	}
}
