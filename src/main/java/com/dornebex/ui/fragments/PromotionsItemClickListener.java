/*
 * Forwards a ListView row tap to PromotionsListFragment.openPromotion in list layout. The range
 * check drops positions outside promotions, such as the footer row at promotions.size().
 */
package com.dornebex.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class PromotionsItemClickListener implements OnItemClickListener {
	final PromotionsListFragment owner;
	
	PromotionsItemClickListener(PromotionsListFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long k) {
		if (position >= 0 && position < owner.promotions.size()) {
			owner.openPromotion(position);
		}
	}
}
