/*
 * Dialog callback that closes the hosting screen when the positive button is pressed. The context
 * is cast to Activity, so it must be one. Other buttons do nothing.
 */
package com.dornebex.raffle;

import android.app.Activity;
import android.content.Context;

import com.dornebex.ui.dialog.PopUpCallback;

public class ActivityFinishCallback implements PopUpCallback {
	
	private final Context context;
	
	public ActivityFinishCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onPositive() {
		((Activity) context).finish();
	}

	@Override
	public void onNeutral() {
		
	}

	@Override
	public void onNegative() {
		
	}
}
