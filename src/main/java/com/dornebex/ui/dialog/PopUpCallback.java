/*
 * Told which pop-up dialog button was pressed, after the dialog has been dismissed.
 */
package com.dornebex.ui.dialog;

public interface PopUpCallback {
	void onPositive();

	void onNeutral();

	void onNegative();
}
