/*
 * Receives the confirmed date from the date-pick dialog as epoch milliseconds.
 */
package com.dornebex.ui.dialog;

public interface DateSelectedCallback {
	void onDateSelected(long timeInMillis);
}
