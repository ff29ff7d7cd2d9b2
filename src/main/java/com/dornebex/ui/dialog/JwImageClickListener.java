/*
 * Dismisses the first-launch popup, which runs its dismiss listener, then calls
 * AppUtils.launchScreen if a wallet is present and AppUtils.openPlayStore otherwise.
 */
package com.dornebex.ui.dialog;

import android.view.View;

import com.dornebex.utils.AppUtils;

class JwImageClickListener implements View.OnClickListener {
	final FirstLaunchDialog popup;

	JwImageClickListener(FirstLaunchDialog popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		if (popup.hasWallet) {
			AppUtils.launchScreen(popup.context, 1, false);
		} else {
			AppUtils.openPlayStore(popup.context);
		}
	}
}
