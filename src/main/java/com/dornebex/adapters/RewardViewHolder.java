/*
 * Caches a reward row's views, including both spacer texts and the separator, so
 * RewardsListAdapter can rebind recycled rows without new lookups.
 */
package com.dornebex.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RewardViewHolder {
	public TextView titleView;
	public TextView spacerView1;
	public TextView spacerView2;
	public ImageView itemImage;
	public ImageView arrowImage;
	public RelativeLayout parentLayout;
	public View separator;
}
