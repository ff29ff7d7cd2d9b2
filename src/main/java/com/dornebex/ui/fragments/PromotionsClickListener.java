/*
 * Forwards a tap reported by the grid adapter's own click callback to
 * PromotionsListFragment.openPromotion, ignoring positions outside the promotions list.
 */
package com.dornebex.ui.fragments;

import android.view.View;

import com.dornebex.grid.OnItemClickListener;

class PromotionsClickListener implements OnItemClickListener {
	final PromotionsListFragment owner;
	
	PromotionsClickListener(PromotionsListFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onItemClick(View v, int position, long k) {
		if (position >= 0 && position < owner.promotions.size()) {
			owner.openPromotion(position);
		}
	}
}
