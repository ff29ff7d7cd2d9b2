/*
 * Scroll listener for FriendListFragment. It pauses the owner's image loading while the list is
 * touched or flung and resumes it when the list is idle. When the last row comes into view, it
 * requests more following or followers through PromoClient.
 */
package com.dornebex.ui.fragments;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.dornebex.net.PromoClient;

class FriendScrollListener implements OnScrollListener {
	final FriendListFragment owner;
	
	FriendScrollListener(FriendListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				owner.imageLoader.setPauseWork(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				owner.imageLoader.setPauseWork(true);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				owner.imageLoader.setPauseWork(true);
				break;
		}
	}
		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
		
		//end of scroll
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount && owner.adapter != null &&
			!owner.adapter.getSelectionEnabled() && owner.hasMore) {
			
			// The adapter's selection flag serves as the in-flight marker: it is tested above, set
			// here and cleared by showPage, so one request is sent per arrival at the end.
			// Example: with 20 rows, 12 as the first visible row and 8 rows visible, 12 + 8 ≥ 20
			// holds.
			owner.adapter.setSelectionEnabled(true);

			if (owner.isFollowing)
				(new PromoClient(owner.getActivity())).getFollowing(false, owner.page);
			else
				(new PromoClient(owner.getActivity())).getFollowers(false, owner.page);
		}
	}
}
