/*
 * Closes the ticket-earned dialog when its dismiss button is clicked; nothing else happens.
 */
package com.dornebex.ui.dialog;

import android.view.View;

class TicketEarnedDismissListener implements View.OnClickListener {
	final TicketEarnedDialog dialog;

	TicketEarnedDismissListener(TicketEarnedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
