/*
 * Caches one grid row's label and icon views, stored as the row's tag.
 */
package com.dornebex.socialnetworking;

import android.widget.ImageView;
import android.widget.TextView;

public class ShareViewHolder {
	TextView label;
	ImageView icon;
}
