/*
 * Lets the birthday field open a date dialog preset to the activity's birthdayMillis. The listener
 * is also the dialog's callback, so a confirmed date goes back to the activity through
 * setBirthday.
 */
package com.dornebex.ui;

import android.view.View;

import com.dornebex.ui.dialog.DatePickDialog;
import com.dornebex.ui.dialog.DateSelectedCallback;

/**
 * Opens the date dialog at the current birthday; the confirmed date becomes the new birthday.
 */
class BirthdayClickListener implements View.OnClickListener, DateSelectedCallback {

	final SignUpActivity activity;
	BirthdayClickListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DatePickDialog dialog = new DatePickDialog(activity, activity.birthdayMillis);
		dialog.setCallback(this);
		dialog.show();
	}

	@Override
	public void onDateSelected(long timeInMillis) {
		this.activity.setBirthday(timeInMillis);
	}

}
