package com.dornebex.raffle;

import android.app.Activity;
import android.content.Context;

import com.dornebex.ui.dialog.PopUpCallback;

/**
 * The positive button finishes the Activity and the other buttons do nothing. The context must be
 * an Activity.
 */
class ActivityFinishCallback implements PopUpCallback {
	
	private final Context context;
	
	ActivityFinishCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onPositiveClick() {
		((Activity) context).finish();
	}

	@Override
	public void onNeutralClick() {
		
	}

	@Override
	public void onNegativeClick() {
		
	}
}
