/*
 * Lists raffle tickets under one shared title, numbering rows from 1. Title and typeface are fixed
 * at construction, and getView reuses rows through a RaffleTicketViewHolder tag, showing the
 * title, the ticket label with its id, and the row's 1-based number.
 */
package com.dornebex.adapters2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.RaffleModel;

import java.util.List;

public class RaffleTicketAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<RaffleModel> raffles;
	private String title;
	private Typeface typeface;
	
	/*
	 * Constructor
	 */
	public RaffleTicketAdapter(Context c, List<RaffleModel> raffles, String title, Typeface typeface) {

		this.context = c;
		this.raffles = raffles;
		this.title = title;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.typeface = typeface;
	
	}

	public int getCount() {
		// A null ticket list counts as empty.
		return (raffles != null ? raffles.size() : 0);
	}

	public Object getItem(int position) {
		return raffles.get(position);

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		RaffleTicketViewHolder holder;
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.ticket_snippet, null);

			holder = new RaffleTicketViewHolder();
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.count = (TextView) convertView.findViewById(R.id.countTxtView);
			// The typeface is applied at inflation, and since it is fixed in the constructor every
			// row gets the same font.
			holder.count.setTypeface(typeface);
			holder.ticketId = (TextView) convertView.findViewById(R.id.ticketIdTextView);
			holder.title =  (TextView) convertView.findViewById(R.id.titleTextView);
			holder.title.setTypeface(typeface);
			holder.ticketId.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (RaffleTicketViewHolder) convertView.getTag();
		}
		
		
		// Rows number from 1, so position 0 shows "1." and position 9 shows "10.".
		int number = position + 1;
		holder.title.setText(title);
		// The localized ticket word and the id are joined by one space.
		holder.ticketId.setText(context.getString(R.string.ticket) + " " + raffles.get(position).getTicketId());
		holder.count.setText(String.valueOf(number) + ".");
		
		// Selected state lets long title and id text scroll when marquee-ellipsized; focus stays
		// on the row.
		holder.title.setSelected(true);
		holder.ticketId.setSelected(true);
		
		((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

}
