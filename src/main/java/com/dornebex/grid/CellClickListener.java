/*
 * One listener is built for each cell each time it is bound, capturing the item position at that
 * moment, so a recycled cell carries its new position.
 */
package com.dornebex.grid;

import android.view.View;

/**
 * Sends a tap on one cell to the adapter's listener with the cell's item position.
 */
class CellClickListener implements View.OnClickListener {
	final GroupedGridAdapter adapter;
	private final int position;

	CellClickListener(GroupedGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// A tap does nothing while no listener is set.
		if (adapter.listener != null) {
			// The id comes from the subclass's getItemId; PromoGridAdapter returns the position
			// itself.
			adapter.listener.onItemClick(v, position, adapter.getItemId(position));
		}
	}
}
