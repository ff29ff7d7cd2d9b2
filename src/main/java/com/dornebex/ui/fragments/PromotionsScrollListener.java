/*
 * Scroll listener for PromotionsListFragment. It pauses image loading while the list is touched or
 * flung and resumes it when the list is idle. It requests the next page only when three things
 * hold: the last row is visible, no load is marked in flight, and pages remain. It then marks the
 * adapter as loading and asks the host, through the fragment's IntCallback, for page + 1;
 * reloadPage later clears that mark.
 */
package com.dornebex.ui.fragments;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.dornebex.adapters2.PromotionsGridAdapter;
import com.dornebex.adapters2.PromotionsListAdapter;

class PromotionsScrollListener implements OnScrollListener {
	final PromotionsListFragment owner;
	
	PromotionsScrollListener(PromotionsListFragment fragment) {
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
		boolean isLoading = false;

		// The adapter's selection flag marks a page request in flight. The cast follows the same
		// grid-layout flag bindAdapter used to build the adapter.
		if (owner.adapter != null)
		{
			if (owner.app.isGridLayout())
				isLoading = ((PromotionsGridAdapter)owner.adapter).getSelectionEnabled();
			else
				isLoading = ((PromotionsListAdapter)owner.adapter).getSelectionEnabled();
		}

		// Example: on page 1 of 3 with 30 rows, 24 as the first visible row and 6 rows visible, 24
		// + 6 ≥ 30 and 1 < 2 both hold, so page 2 is requested.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount && owner.adapter != null &&
			!isLoading && owner.page < owner.totalPages - 1) {
			if (owner.app.isGridLayout())
				((PromotionsGridAdapter)owner.adapter).setSelectionEnabled(true);
			else
				((PromotionsListAdapter)owner.adapter).setSelectionEnabled(true);

			owner.listener.onResultCode(owner.page + 1);
		}
	}
}
