/*
 * Caches one promotion row's views so recycled rows skip lookups.
 */
package com.dornebex.adapters2;

import android.widget.ImageView;
import android.widget.TextView;

class PromotionsListViewHolder {
	TextView title;
	TextView duration;
	TextView ticketsCount;
	ImageView image, winnerStamp;
 
}
