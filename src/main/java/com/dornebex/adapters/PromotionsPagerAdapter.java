/*
 * Supplies one PromotionFragment per promotion to a view pager. Each fragment gets the promotion
 * at its page index plus the shared image loader and tracker. As a FragmentStatePagerAdapter, it
 * lets the manager drop off-screen pages and save their state, calling getItem again when a page
 * must be built.
 */
package com.dornebex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dornebex.models.PromotionsModel;
import com.dornebex.ui.promotions.PromotionFragment;
import com.dornebex.utils.PromotionTracker;
import com.dornebex.utils.images.ImageLoader;

import java.util.List;

public class PromotionsPagerAdapter extends FragmentStatePagerAdapter {
	
	private List<PromotionsModel> promotions;
	private ImageLoader imageLoader;
	private PromotionTracker tracker;

	public PromotionsPagerAdapter(FragmentManager manager, List<PromotionsModel> promotions,
			ImageLoader imageLoader, PromotionTracker promotionTracker) {
		super(manager);
		this.promotions = promotions;
		this.imageLoader = imageLoader;
		this.tracker = promotionTracker;
	}

	@Override
	public Fragment getItem(int pageNumber) {
		PromotionFragment result = new PromotionFragment();
		// setup runs before the fragment is returned, so the fragment has its data before the
		// manager attaches it.
		result.setup(promotions.get(pageNumber), imageLoader, tracker);
		return result;
	}
	

	@Override
	public int getCount() {
		return promotions.size();
	}
}
