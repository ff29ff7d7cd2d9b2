/*
 * Submits the invite code in FriendSelectorActivity when the soft keyboard's Done, Send or Go
 * action fires.
 */
package com.dornebex.ui.promoscreens;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FriendSelectorEditorListener implements TextView.OnEditorActionListener {

	final FriendSelectorActivity activity;
	FriendSelectorEditorListener(FriendSelectorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || 
				actionId == EditorInfo.IME_ACTION_SEND ||
				actionId == EditorInfo.IME_ACTION_GO) {
			activity.submitInviteCode();
			// Returning true consumes the action, while any other action returns false so the
			// editor's default handling still runs.
			return true;
		}
		return false;

	}
}
