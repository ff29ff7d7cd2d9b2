/*
 * Publishes the promotion held by PromotionDetailsActivity as a story through its
 * facebookController, using the promotion's share link, its name and a fixed description string.
 */
package com.dornebex.ui.promoscreens;

import com.dornebex.R;

class PromotionShareRunnable implements Runnable {

	final PromotionDetailsActivity activity;
	PromotionShareRunnable(PromotionDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.facebookController.publishStory(activity, activity.promotion.getShareLink(), 
				activity.promotion.getName(), 
				activity.getString(R.string.reward_promo_desc),
				"", "dornebex_app:promotion");
	}
	
}
