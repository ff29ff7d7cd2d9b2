/*
 * Callback invoked by CellClickListener with the tapped cell view, the item position and the
 * adapter's id for it.
 */
package com.dornebex.grid;

import android.view.View;

/**
 * Receives taps on the cells of a GroupedGridAdapter. The position is the item's index, not the
 * row's.
 */
public interface OnItemClickListener {
	void onItemClick(View view, int position, long id);
}
