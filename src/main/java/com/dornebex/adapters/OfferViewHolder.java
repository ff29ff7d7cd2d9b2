/*
 * Caches an offer row's views so OffersListAdapter can rebind recycled rows without new lookups.
 */
package com.dornebex.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OfferViewHolder {
	RelativeLayout itemLayout;
	TextView titleView;
	TextView statusView;
	ImageView image;
	TextView descriptionView;
	TextView payoutView;
	ImageView hotOffersImage;
}
