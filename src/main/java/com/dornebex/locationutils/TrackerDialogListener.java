/*
 * Forwards the GPS-disabled dialog's buttons to the tracker's TrackerListener: positive opens
 * settings, negative cancels, and neutral does nothing.
 */
package com.dornebex.locationutils;

import com.dornebex.ui.dialog.PopUpCallback;

class TrackerDialogListener implements PopUpCallback {
	final GPSTracker tracker;
	
	TrackerDialogListener(GPSTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void onPositive() {
		tracker.listener.onOpenSettings();
		
	}
	
	@Override
	public void onNeutral() {
	}
	
	@Override
	public void onNegative() {
		tracker.listener.onCancel();
	}
}
