/*
 * Handles a tap on a friend row: when the position falls inside the owner's friends list, it
 * records that row as the owner's selectedPosition and asks PromoClient for that friend's user
 * details.
 */
package com.dornebex.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dornebex.net.PromoClient;

class FriendItemClickListener implements OnItemClickListener {
	final FriendListFragment owner;
	
	FriendItemClickListener(FriendListFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long k) {
		// Positions at or past friends.size() are ignored, such as the footer row that sits after
		// the last friend.
		if (position < owner.friends.size())
		{
			owner.selectedPosition = position;
			String fid = owner.friends.get(owner.selectedPosition).getId();
			new PromoClient(owner.getActivity()).getUserDetails(fid);
		}
	}
}
