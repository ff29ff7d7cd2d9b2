/*
 * Turns a tap in the share grid into a listener call: the item at the tapped position is cast to
 * ResolveInfo and passed with the stored ShareType, and then the popup is dismissed.
 */
package com.dornebex.socialnetworking;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
	private final ShareTargetListener listener;
	private final List targets;
	private final ShareType shareType;
	private final PopupWindow popup;
	
	ShareItemClickListener(ShareTargetListener shareTargetListener, List target,
			ShareType type, PopupWindow popup) {
		listener = shareTargetListener;
		targets = target;
		shareType = type;
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> aview, View view, int position,
			long id) {
		// The list holds the ResolveInfo objects that ShareHelper supplies, which this cast relies
		// on.
		listener.onTargetChosen((ResolveInfo) targets.get(position),
				shareType);
		popup.dismiss();
	}
}
