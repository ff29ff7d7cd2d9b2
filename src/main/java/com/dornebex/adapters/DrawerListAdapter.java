/*
 * Supplies the rows of a navigation drawer list from a list of item models. A row layout is
 * inflated only for new views, and its child views are cached in a holder kept as the view's tag.
 * Each bind sets the item's title in the given typeface and looks up an icon by name. The row at
 * the selected index gets the "active" icon, white text and a selected background; every other row
 * gets the "inactive" icon, grey text and the default background. setSelectedIndex only stores the
 * index, so rows show it the next time they are bound.
 */
package com.dornebex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.DrawerItemModel;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<DrawerItemModel> items;
	private Context context;
	private Typeface typeface;
	
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = 0;
	
	public DrawerListAdapter(List<DrawerItemModel> items, Context context, Typeface typeface) {
		this.items = items;
		this.context = context;
		this.typeface = typeface;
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
		// The id is just the position, so it follows the row's place in the list rather than the
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		DrawerViewHolder viewHolder = null;
		// Only a new row inflates the layout and finds its children; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			result = inflater.inflate(R.layout.drawer_list_snippet, null);
			viewHolder = new DrawerViewHolder();
			viewHolder.parentLayout = (RelativeLayout) result.findViewById(R.id.parent);
			viewHolder.labelView = (TextView) result.findViewById(R.id.labelTxtView);
			viewHolder.iconView = (ImageView) result.findViewById(R.id.imageview);
			result.setTag(viewHolder);
		} else {
			result = convertView;
			viewHolder = (DrawerViewHolder) result.getTag();
		}
		viewHolder.labelView.setText(this.items.get(position).getTitle());
		viewHolder.labelView.setTypeface(this.typeface);
		// The icon name gets a suffix by selection state. For example, an icon name "home"
		// resolves "drawable/homeactive" on the selected row and "drawable/homeinactive" on the
		// others, looked up in this app's package.
		String imageName = "drawable/"+this.items.get(position).getIconName();
		int resourceID;
		if (position == selectedIndex) { 
			imageName = imageName+"active";
			resourceID = this.context.getResources().getIdentifier(imageName, null, context.getPackageName());
			viewHolder.labelView.setTextColor(context.getResources().getColor(android.R.color.white));
			viewHolder.parentLayout.setBackgroundResource(R.drawable.drawer_list_selector_selected);
		} else {	
			imageName = imageName+"inactive";
			viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.raffle_grey_1));
			resourceID = this.context.getResources().getIdentifier(imageName, null, context.getPackageName());
			viewHolder.parentLayout.setBackgroundResource(R.drawable.drawer_list_selector_default);
		}
		// resourceID was set in whichever branch ran above, so the icon always matches the text
		// colour and background chosen there.
		viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(resourceID));
		return result;
	}
	
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
}
