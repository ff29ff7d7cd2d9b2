package com.dornebex.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class PromotionsItemClickListener implements OnItemClickListener {
	final PromotionsListFragment owner;
	
	PromotionsItemClickListener(PromotionsListFragment _lf) {
		owner = _lf;
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long k) {
		// Positions outside promotions, such as the loading footer, are ignored.
		if (i >= 0 && i < owner.promotions.size()) {
			owner.openPromotion(i);
		}
	}
}
