/*
 * Lets a caller react to the user's choice in the GPS-disabled dialog.
 */
package com.dornebex.locationutils;

public interface TrackerListener {
	
	public void onOpenSettings();
	
	public void onCancel();
}
