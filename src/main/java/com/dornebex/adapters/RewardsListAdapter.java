/*
 * Binds a list of offer models into rows of three kinds: section spacers, plain spacers, and
 * regular entries with an optional icon, a title and an arrow. Spacer rows get a transparent
 * background and show only spacer text. Regular rows get a selector background and show a
 * separator only when the next row is also regular. Every branch sets the visibility of all six
 * child views, because a recycled row may have shown any kind of item before.
 */
package com.dornebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.OfferModel;

import java.util.List;

public class RewardsListAdapter extends BaseAdapter {
	
	
	private LayoutInflater inflater;
	private List<OfferModel> items;
	private Context context;
	

	public RewardsListAdapter(List<OfferModel> items, Context context) {
		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	
	/**
	 * A row with its background disabled becomes transparent; any other row gets the rewards
	 * selector drawable.
	 */
	public void setRowBackground(View rowView, int position, int numOfItems, boolean disableBackground) {
		if (!disableBackground) 
			rowView.setBackgroundResource(R.drawable.rewards_snippet_selector);
		else
			rowView.setBackgroundResource(android.R.color.transparent);
	}
	
	/**
	 * This overload passes the current item count for numOfItems.
	 */
	public void setRowBackground(View rowView, int position, boolean disableBackground){
		this.setRowBackground(rowView, position, this.items.size(), disableBackground);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		RewardViewHolder rewardHolder = null;
		if (convertView == null) {
			result = this.inflater.inflate(R.layout.earn_rewards_snippet, null);
			rewardHolder = new RewardViewHolder();
			rewardHolder.parentLayout = (RelativeLayout) result.findViewById(R.id.parentLayout);
			rewardHolder.titleView = (TextView) result.findViewById(R.id.tv_Item_Text);
			rewardHolder.spacerView1 = (TextView) result.findViewById(R.id.spacerTxtView_1);
			rewardHolder.spacerView2 = (TextView) result.findViewById(R.id.spacerTxtView_2);
			rewardHolder.itemImage = (ImageView) result.findViewById(R.id.item_ImgView);
			rewardHolder.arrowImage = (ImageView) result.findViewById(R.id.arrowImgView);
			rewardHolder.separator = result.findViewById(R.id.separator);
			result.setTag(rewardHolder);
		} else {
			result = convertView;
			rewardHolder = (RewardViewHolder) result.getTag();
		}
		// Each bind overwrites the view id, so a recycled row carries the id of the item it now
		// shows.
		result.setId(items.get(position).getId());
		// Either kind of spacer turns the selector background off.
		boolean disableBackground = (items.get(position).isSpacer() || items.get(position).isSectionSpacer());
		setRowBackground(rewardHolder.parentLayout, position, disableBackground);
		// Section spacers show both spacer texts, while plain spacers show only the second.
		if (items.get(position).isSectionSpacer()) {
			rewardHolder.arrowImage.setVisibility(View.GONE);
			rewardHolder.itemImage.setVisibility(View.GONE);
			rewardHolder.titleView.setVisibility(View.GONE);
			rewardHolder.spacerView1.setVisibility(View.VISIBLE);
			rewardHolder.spacerView2.setVisibility(View.VISIBLE);
			rewardHolder.separator.setVisibility(View.GONE);
		} else
		if (items.get(position).isSpacer()) {
			rewardHolder.arrowImage.setVisibility(View.GONE);
			rewardHolder.itemImage.setVisibility(View.GONE);
			rewardHolder.titleView.setVisibility(View.GONE);
			rewardHolder.spacerView1.setVisibility(View.GONE);
			rewardHolder.spacerView2.setVisibility(View.VISIBLE);
			rewardHolder.separator.setVisibility(View.GONE);
		} else {
			rewardHolder.spacerView1.setVisibility(View.GONE);
			rewardHolder.spacerView2.setVisibility(View.GONE);
			// An icon id of -1 means the entry has no icon.
			if (items.get(position).getIconResId() != -1) {
				rewardHolder.itemImage.setVisibility(View.VISIBLE);
				rewardHolder.itemImage.setImageDrawable(context.getResources().getDrawable(items.get(position).getIconResId()));
			} else {
				rewardHolder.itemImage.setVisibility(View.GONE);
			}
			rewardHolder.arrowImage.setVisibility(View.VISIBLE);
			rewardHolder.titleView.setVisibility(View.VISIBLE);
			// For the last row, position + 1 equals the size, so it never gets a separator.
			rewardHolder.titleView.setText(items.get(position).getTitle());
			// The separator is only drawn between two regular rows
			if (position + 1 < items.size() && !items.get(position+1).isSectionSpacer() && !items.get(position+1).isSpacer())
				rewardHolder.separator.setVisibility(View.VISIBLE);
			else
				rewardHolder.separator.setVisibility(View.GONE);
			// The arrow drawable is set again on every bind of a regular row.
			rewardHolder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.action_arrow_black));
			
		}
		return result;
	}
}
