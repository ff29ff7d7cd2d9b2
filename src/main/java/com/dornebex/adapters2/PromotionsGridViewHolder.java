/*
 * Caches one promotion card's text, image, stamp and border views for reuse.
 */
package com.dornebex.adapters2;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PromotionsGridViewHolder {
	TextView title;
	TextView duration;
	TextView ticketsCount;
	ImageView image, winnerStamp;
	RelativeLayout border;
 
}
