/*
 * Supplies the cells that GroupedGridAdapter arranges: getItemCount is the categories list size,
 * and getItemView inflates or reuses a cell, sets the name and loads the image. The list is held
 * by reference, so changes to it show after notifyDataSetChanged. setTypeface must be called
 * before cells are inflated, because the typeface is applied only when a cell is created.
 */
package com.dornebex.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.Promotion;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.images.ImageLoader;

import java.util.List;

/**
 * Shows the promotion categories as a grid of category_grid_snippet cells: image and name.
 */
public class PromoGridAdapter extends GroupedGridAdapter {

	private Typeface typeface;
	private Context context;
	private LayoutInflater inflater;
	private List<Promotion> categories;
	private ImageLoader imageLoader;

	public PromoGridAdapter(Context context, List<Promotion> categories, ImageLoader loader) {
		super(context);
		this.context = context;
		this.categories = categories;
		this.imageLoader = loader;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setTypeface(Typeface type) {
		this.typeface = type;
	}

	public Object getItem(int i) {
		// Past the end this returns null rather than throwing.
		return (i < categories.size()) ? categories.get(i) : null;
	}

	public long getItemId(int i) {
		// The id is the position, so ids follow the order of the list.
		return i;
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public View getItemView(int i, View convertView, ViewGroup parent) {
		PromoGridViewHolder holder;

		// Empty filler cells have no tag, so they are replaced by an inflated cell.
		if (convertView == null || !(convertView.getTag() instanceof PromoGridViewHolder)) {
			// Inflated with no parent; GroupedGridAdapter sets the layout params when it adds the
			// cell to a row.
			convertView = this.inflater.inflate(R.layout.category_grid_snippet, null);
			holder = new PromoGridViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.titleTextView);
			// Applied only on inflation, so a later setTypeface leaves already-created cells
			// unchanged.
			holder.name.setTypeface(typeface);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		} else {
			holder = (PromoGridViewHolder) convertView.getTag();
		}

		Promotion category = categories.get(i);
		holder.name.setText(category.getName());
		holder.name.setSelected(true);
		// A null or empty URL shows the placeholder without calling the loader. Otherwise the
		// loader gets the placeholder and the target width and height, which getDimension returns
		// in pixels.
		if (!AppUtils.isNullOrEmpty(category.getImageUrl())) {
			imageLoader.loadImage(category.getImageUrl(), holder.image, R.drawable.placeholder_reg,
					context.getResources().getDimension(R.dimen.expired_grid_dimens_width),
					context.getResources().getDimension(R.dimen.expired_grid_dimens_height));
		} else {
			// Setting the placeholder here also clears an image left from the cell's previous
			// category.
			holder.image.setImageResource(R.drawable.placeholder_reg);
		}
		return convertView;
	}
}
