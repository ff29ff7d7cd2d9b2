/*
 * Maps ListView rows to items: row r covers positions r times columnCount up to the next row's
 * first position. getView reuses a row only when it has the current number of cells, rebinds each
 * cell through getItemView with the old cell as convertView, and pads the last row with invisible
 * fillers. The listener field is package-visible so CellClickListener can reach it.
 */
package com.dornebex.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays the items of a subclass out in rows of columnCount cells, one row per list item, so a
 * plain ListView (with its header and footer) shows them as a grid. Taps on a cell go to the
 * OnItemClickListener with the item's position. Subclasses give getItem, getItemId, getItemCount
 * and getItemView.
 */
public abstract class GroupedGridAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Must be at least 1, since getCount divides by it; after a change, recycled rows with the old
	 * cell count are rebuilt.
	 */
	private int columnCount = 1;
	OnItemClickListener listener;

	public GroupedGridAdapter(Context context) {
		this.context = context;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public abstract int getItemCount();

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	/**
	 * The number of rows: 7 items in 3 columns make 3 rows.
	 */
	@Override
	public int getCount() {
		// Ceiling division: 0 items give 0 rows, 6 items in 3 columns give 2, and 7 give 3.
		return (getItemCount() + columnCount - 1) / columnCount;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		// A row with a different child count is not reused, so child index always equals column
		// index below.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columnCount) {
			rowView = (LinearLayout) convertView;
		} else {
			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
		}

		for (int column = 0; column < columnCount; column++) {
			// For example, row 2 with 3 columns: column 1 is position 7.
			int position = row * columnCount + column;
			View oldCell = (column < rowView.getChildCount()) ? rowView.getChildAt(column) : null;
			View cell;
			if (position < getItemCount()) {
				cell = getItemView(position, oldCell, rowView);
				cell.setVisibility(View.VISIBLE);
				// A fresh listener on every bind keeps the tapped position in step with the item
				// now shown.
				cell.setOnClickListener(new CellClickListener(this, position));
			} else {
				// Cells past the last item stay empty but keep their column's width.
				cell = (oldCell != null) ? oldCell : new View(context);
				cell.setVisibility(View.INVISIBLE);
				// A filler drops any listener left from when it showed an item, so hidden cells
				// forward no taps.
				cell.setOnClickListener(null);
			}
			// The slot is swapped only when getItemView returned another view or a new filler was
			// made; reused cells keep their place.
			if (cell != oldCell) {
				if (oldCell != null) {
					rowView.removeViewAt(column);
				}
				// Width 0 with weight 1 gives every column an equal share of the row.
				rowView.addView(cell, column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		return rowView;
	}
}
