/*
 * Forwards every click on the view it is attached to into FriendSelectorActivity's invite-code
 * submission.
 */
package com.dornebex.ui.promoscreens;

import android.view.View;

class FriendSelectorClickListener implements View.OnClickListener {

	final FriendSelectorActivity activity;
	FriendSelectorClickListener(FriendSelectorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.submitInviteCode();
	}

}
