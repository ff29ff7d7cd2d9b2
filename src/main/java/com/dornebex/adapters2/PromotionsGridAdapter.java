/*
 * Supplies promotion cards to a grouped grid built on GroupedGridAdapter, set to three columns.
 * The constructor fixes the column count and reads the border width once, and getItemView inflates
 * or reuses a card, then fills its title, duration, formatted ticket counts and image. Each card's
 * frame depends on the promotion: winners get a stamp and winner border, expired ones a plain
 * border, and all others no border or padding. Call setTypeface before cards are first created,
 * since the font is applied only when a card is inflated.
 */
package com.dornebex.adapters2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.grid.GroupedGridAdapter;
import com.dornebex.models.PromotionsModel;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.images.ImageLoader;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PromotionsGridAdapter extends GroupedGridAdapter {

	private Typeface typeface;
	private Context context;
	private LayoutInflater inflater;
	private List<PromotionsModel> promotions;
	private boolean selectionEnabled = false;
	private ImageLoader imageLoader;
	/**
	 * Border thickness in pixels, read in the constructor and applied as equal padding on all four
	 * sides of winner and expired cards so the border drawable shows around the content.
	 */
	int borderWidth = 0;
	
	/*
	 * Constructor
	 */
	public PromotionsGridAdapter(Context context, List<PromotionsModel> promotions, ImageLoader loader) {
		super(context);
		this.context = context;
		this.promotions = promotions;
		this.imageLoader = loader;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setColumnCount(3);
		borderWidth = context.getResources().getDimensionPixelSize(R.dimen.expired_border_wdith);
	}

	public void setTypeface(Typeface type) {
		this.typeface = type;
	}

	public Object getItem(int i) {
		// An index at or past the end returns null instead of throwing.
		return (i < promotions.size()) ? promotions.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemCount() {
		return promotions.size();

	}

	@Override
	public View getItemView(int i, View convertView, ViewGroup parent) {

		PromotionsGridViewHolder holder;

		// A view handed back without a holder tag is not reused; a fresh card is inflated, so the
		// cast below never meets a missing tag.
		if (convertView == null || convertView.getTag() == null) {
			
			convertView = this.inflater.inflate( R.layout.promotions_list_snippet, null);
			holder = new PromotionsGridViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.duration = (TextView) convertView
					.findViewById(R.id.durationTextView);
			holder.ticketsCount = (TextView) convertView
					.findViewById(R.id.ticketsCountTextView);
			
			// The typeface reaches only title and duration, and only at inflation, so a later
			// setTypeface affects only cards created afterwards.
			holder.title.setTypeface(typeface);
			holder.duration.setTypeface(typeface);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.winnerStamp = (ImageView) convertView.findViewById(R.id.winnerStampImageView);
			holder.border = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutBorder);
			convertView.setTag(holder);
		} else {
			holder = (PromotionsGridViewHolder) convertView.getTag();
			
		}

		holder.title.setText(promotions.get(i).getTitle());
		holder.duration.setText(promotions.get(i).getDuration());
		// US grouping gives, for example, 12345 sold and 100000 total as "12,345" and "100,000",
		// which fill the format's two placeholders in that order.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		String sold = nf.format(promotions.get(i).getTicketsSold());
		String total = nf.format(promotions.get(i).getTicketsTotal());
		holder.ticketsCount.setText(String.format(context.getString(R.string.my_tickets_entries),sold,total ));

		String source = promotions.get(i).getImageUrl();
		
		// With a URL the loader shows placeholder_reg while fetching at the grid's card width and
		// height; without one the placeholder is shown directly.
		if (!AppUtils.isNullOrEmpty(source))
			imageLoader.loadImage(source, holder.image,R.drawable.placeholder_reg,context.getResources().getDimension(R.dimen.expired_grid_dimens_width),
		    		context.getResources().getDimension(R.dimen.expired_grid_dimens_height));
		
		else
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_reg));

		// The winner test comes first, so a winning promotion gets winner styling even when its
		// status is expired; for non-winners getStatus must be non-null, and "EXPIRED" or
		// "Expired" both match.
		if (promotions.get(i).isWinner())
		{
			holder.winnerStamp.setVisibility(View.VISIBLE);
			holder.border.setBackgroundResource(R.drawable.promotions_grid_border_winner);
			holder.border.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		}
		else if (promotions.get(i).getStatus().compareToIgnoreCase("expired") == 0)
		{
			holder.border.setBackgroundResource(R.drawable.promotions_grid_border);				
			holder.winnerStamp.setVisibility(View.GONE);
			holder.border.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		}
		else
		{
			// Every branch sets background, stamp and padding because a recycled card keeps the
			// look of the promotion it showed before.
			holder.border.setBackgroundResource(android.R.color.transparent);				
			holder.winnerStamp.setVisibility(View.GONE);
			holder.border.setPadding(0, 0, 0, 0);
		}
		
		// Selected state lets marquee-ellipsized title and count text scroll when too long.
		holder.title.setSelected(true);
		holder.ticketsCount.setSelected(true);
		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	/**
	 * The flag is only stored and read back through these two accessors.
	 */
	public void setSelectionEnabled(boolean enabled) {
		this.selectionEnabled = enabled;
	}

	public boolean getSelectionEnabled() {
		return selectionEnabled;
	}

}
