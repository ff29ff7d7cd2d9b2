/*
 * Binds promotions to list rows showing title, duration, formatted ticket counts and a strip
 * image. getView inflates a row only when none is recycled, keeps its views in a
 * PromotionsListViewHolder tag, and refills them per position. Winner and expired promotions are
 * framed by padding the image and colouring its background, while others get no frame. The
 * typeface set through setTypeface is applied only to newly inflated rows, so it should be set
 * before the list first draws.
 */
package com.dornebex.adapters2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.PromotionsModel;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.images.ImageLoader;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PromotionsListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PromotionsModel> promotions;
	private boolean selectionEnabled = false;
	private Typeface typeface;
	private ImageLoader imageLoader;

	public PromotionsListAdapter(Context c, List<PromotionsModel> data, ImageLoader imageLoader) {
		this.context = c;
		this.promotions = data;
		this.imageLoader = imageLoader;
		// The inflater is fetched once so each getView call can reuse it.
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean getSelectionEnabled() {
		return this.selectionEnabled;
	}

	public void setSelectionEnabled(boolean s) {
		this.selectionEnabled = s;
	}

	public int getCount() {
		// The list must be non-null here, unlike adapters that treat null as empty.
		return promotions.size();

	}

	public Object getItem(int i) {
		return promotions.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup parent) {

		PromotionsListViewHolder holder;

		// Only a null convertView triggers inflation; a recycled row is assumed to carry its
		// holder tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.promotions_list_snippet, null);
			holder = new PromotionsListViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.duration = (TextView) convertView
					.findViewById(R.id.durationTextView);
			holder.ticketsCount = (TextView) convertView
					.findViewById(R.id.ticketsCountTextView);

			holder.title.setTypeface(typeface);
			holder.duration.setTypeface(typeface);
			// Unlike the grid cards, the ticket count also gets the typeface here.
			holder.ticketsCount.setTypeface(typeface);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.winnerStamp = (ImageView) convertView.findViewById(R.id.winnerStampImageView);
			convertView.setTag(holder);
		} else {
			holder = (PromotionsListViewHolder) convertView.getTag();
		}

		holder.title.setText(promotions.get(i).getTitle());
		holder.duration.setText(promotions.get(i).getDuration());
		// US grouping turns, for example, 2500 sold of 10000 into "2,500" and "10,000" for the two
		// placeholders of my_tickets_entries.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		int numTicketsSold = promotions.get(i).getTicketsSold();
		int numTicketsTotal = promotions.get(i).getTicketsTotal();
		String sold = nf.format(numTicketsSold);
		String total = nf.format(numTicketsTotal);
		holder.ticketsCount.setText(String.format(context.getString(R.string.my_tickets_entries),sold,total ));
		 
		
		// query the URL source for the photo

		String source = promotions.get(i).getStripImageUrl();
		
		// The strip image is loaded at strip_width by strip_height with strip_placeholder while
		// loading, or that placeholder alone when the URL is null or empty.
		if (!AppUtils.isNullOrEmpty(source))
			imageLoader.loadImage(source, holder.image,
		    		R.drawable.strip_placeholder,
		    		context.getResources()
		                .getDimension(R.dimen.strip_width),
		            context.getResources()
		                .getDimension(R.dimen.strip_height));
		
		else
			holder.image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.strip_placeholder));
		// The frame thickness is read from resources on each call and used as equal padding so the
		// coloured background shows as a border around the image.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.strip_padding);

		// Winner is checked before status, so a winning promotion gets the green frame even if
		// expired; a non-winner's status must be non-null and matches "expired" in any case.
		if (promotions.get(i).isWinner())
		{
			holder.image.setPadding(padding, padding, padding, padding);
			holder.winnerStamp.setVisibility(View.VISIBLE);
			holder.image.setBackgroundResource(R.color.raffle_green_1);
		}
		else if (promotions.get(i).getStatus().compareToIgnoreCase("expired") == 0)
		{
			holder.image.setPadding(padding, padding, padding, padding);
			holder.image.setBackgroundResource(R.color.raffle_red_3);				
			holder.winnerStamp.setVisibility(View.GONE);
		}
		else
		{
			// Padding and background are reset because a recycled row may still carry the frame of
			// its previous promotion.
			holder.image.setPadding(0, 0, 0, 0);
			holder.image.setBackgroundResource(android.R.color.transparent);				
			holder.winnerStamp.setVisibility(View.GONE);
		}
		
		// Selected state lets marquee-ellipsized text scroll; blocking descendant focus keeps
		// clicks on the row.
		holder.title.setSelected(true);
		holder.ticketsCount.setSelected(true);
		
		((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	public void setTypeface(Typeface type) {
		this.typeface = type;
	}

}
