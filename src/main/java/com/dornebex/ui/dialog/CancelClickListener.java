/*
 * Closes the owning date-pick dialog when the cancel button is clicked, without calling its
 * callback.
 */
package com.dornebex.ui.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final DatePickDialog dialog;

	CancelClickListener(DatePickDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
