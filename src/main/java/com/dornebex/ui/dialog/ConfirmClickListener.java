/*
 * Handles the date dialog's confirm button. If isValidDate accepts the date, the callback (when
 * set) gets selectedTime and the dialog closes. Otherwise the dialog stays open and shows a toast.
 */
package com.dornebex.ui.dialog;

import android.view.View;
import android.widget.Toast;

class ConfirmClickListener implements View.OnClickListener {
	final DatePickDialog dialog;

	ConfirmClickListener(DatePickDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.isValidDate()) {
			if (dialog.callback != null) {
				dialog.callback.onDateSelected(dialog.selectedTime);
			}
			dialog.dismiss();
		} else {
			// The toast text follows the direction the dialog requires.
			if (dialog.mustBeFuture) {
				Toast.makeText(v.getContext(), "Date has to be set in the future", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(v.getContext(), "Date cannot be set in the Future", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
