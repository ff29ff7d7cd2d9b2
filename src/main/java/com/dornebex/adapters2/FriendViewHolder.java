/*
 * Caches one friend row's child views so recycled rows skip lookups.
 */
package com.dornebex.adapters2;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FriendViewHolder {
	ImageView image, selectionImage;
	TextView title;
	RelativeLayout item;
}
