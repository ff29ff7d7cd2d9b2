/*
 * Caches the child views of a drawer row so DrawerListAdapter can rebind it without new lookups.
 */
package com.dornebex.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DrawerViewHolder{
	RelativeLayout parentLayout;
	TextView labelView;
	ImageView iconView;
}
