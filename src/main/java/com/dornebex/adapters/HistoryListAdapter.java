/*
 * Feeds a list of feed items that mixes header rows and child rows. It reports two view types, so
 * the list only hands back a recycled row of the same kind as the position. Headers and children
 * inflate different layouts but share one holder of title and count views. Only child rows set the
 * icon, count text and count visibility, while every row gets its title.
 */
package com.dornebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.FeedItem;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

	private List<FeedItem> items;
	private LayoutInflater inflater;
	private Context context;

	public HistoryListAdapter(List<FeedItem> items, Context context) {
		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// The type is a HistoryRowType ordinal: HEADER is 0 and CHILD_ITEM is 1. These fill the
		// range 0 to getViewTypeCount() minus 1 that the list expects.
		return (this.items.get(position).isHeader() ? HistoryRowType.HEADER.ordinal() : HistoryRowType.CHILD_ITEM.ordinal());
	}

	@Override
	public int getViewTypeCount() {
		// This is two, one per HistoryRowType constant, and it grows if a constant is added.
		return HistoryRowType.values().length;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		int rowType = getItemViewType(position);
		HistoryRowHolder rowHolder = null;
		// A convertView passed in has the same view type as rowType, so the holder in its tag
		// matches the layout being reused.
		if (convertView == null) {
			rowHolder = new HistoryRowHolder();
			if (rowType == HistoryRowType.HEADER.ordinal())
				result = inflater.inflate(R.layout.history_list_header_snippet, null);
			else
				result = inflater.inflate(R.layout.history_list_snippet, null);
			rowHolder.titleView = (TextView) result.findViewById(R.id.titleTextView);
			rowHolder.countView = (TextView) result.findViewById(R.id.countTextView);
			result.setTag(rowHolder);
		} else {
			result = convertView;
			rowHolder = (HistoryRowHolder) result.getTag();
		}
		if (rowType == HistoryRowType.CHILD_ITEM.ordinal()) {
			rowHolder.countView.setVisibility(View.VISIBLE);
			// The icon is drawn to the left of the title; zero means no drawable on the other
			// three sides.
			rowHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(this.items.get(position).getIconResId(), 0, 0, 0);
			rowHolder.countView.setText(this.items.get(position).getCountText());
		}
		// Set for both row kinds, after the child-only fields above.
		rowHolder.titleView.setText(this.items.get(position).getTitle());
		return result;
	}

}
