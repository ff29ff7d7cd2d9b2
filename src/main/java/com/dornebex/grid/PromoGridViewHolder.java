/*
 * Caches a cell's name and image views in its tag so rebinding skips findViewById; a tag of this
 * type also marks a cell as already inflated.
 */
package com.dornebex.grid;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one category cell, cached in the cell's tag.
 */
class PromoGridViewHolder {
	TextView name;
	ImageView image;
}
