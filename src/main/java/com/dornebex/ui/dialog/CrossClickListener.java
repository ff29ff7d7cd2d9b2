/*
 * Closes the first-launch popup when its cross image is clicked, which also runs the popup's
 * dismiss listener.
 */
package com.dornebex.ui.dialog;

import android.view.View;

class CrossClickListener implements View.OnClickListener {
	final FirstLaunchDialog popup;

	CrossClickListener(FirstLaunchDialog popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
