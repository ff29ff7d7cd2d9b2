/*
 * Binds one history section's entries into rows that all share a single layout. The section type
 * fixed at construction decides how each item is cast and which views are shown. Task and
 * winning-ticket sections expect RaffleModel items. The instant-reward-codes section expects
 * CodeRewardModel items and, when redeemable, shows a check mark that animates for newly redeemed
 * codes. After binding, the code, ticket and title views are marked selected, and child views are
 * kept from taking focus away from the row.
 */
package com.dornebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.CodeRewardModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.CategoryType;

import java.util.List;

public class HistorySublistAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The element class must match sectionType, because getView casts each element by it; a
	 * mismatch throws ClassCastException when the row is bound.
	 */
	private List<?> items;
	private CategoryType sectionType; 
	private boolean checkable = false;
	/**
	 * Decides whether code rows show the check mark; it can be changed after construction through
	 * setRedeemable.
	 */
	private boolean redeemable;

	public HistorySublistAdapter(Context context, List<?> items,
			CategoryType sectionType, boolean redeemable) {
		this.items = items;
		this.context = context;
		this.sectionType = sectionType;
		this.setRedeemable(redeemable);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		HistorySublistHolder rowHolder = null;
		if (convertView == null) {
			rowHolder = new HistorySublistHolder();
			result = this.inflater.inflate(R.layout.history_sublist_snippet, null);
			rowHolder.dateView = (TextView) result.findViewById(R.id.dateTextView);
			rowHolder.ticketView = (TextView) result.findViewById(R.id.textView2);
			rowHolder.titleView = (TextView) result.findViewById(R.id.textView1);
			rowHolder.detailView = (TextView) result.findViewById(R.id.textView3);
			rowHolder.codesView = (TextView) result.findViewById(R.id.textView4);
			rowHolder.iconView = (ImageView) result.findViewById(R.id.icon);
			rowHolder.redeemView = (ImageView) result.findViewById(R.id.redeemImageView);
			result.setTag(rowHolder);
		} else {
			result = convertView;
			rowHolder = (HistorySublistHolder) result.getTag();
		}
		// sectionType is fixed for the adapter, so every row of one list takes the same branch.
		switch(this.sectionType) {
		case TASKS :
			rowHolder.codesView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the ticket view's space in the layout, while GONE on the redeem view
			// removes it.
			rowHolder.ticketView.setVisibility(View.INVISIBLE);
			rowHolder.redeemView.setVisibility(View.GONE);
			rowHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.task_icon));
			RaffleModel task = (RaffleModel) items.get(position);
			rowHolder.dateView.setText(task.getDate());
			rowHolder.titleView.setText(task.getTaskTitle());
			// For example, a number of 5 gives "5 Codes".
			rowHolder.codesView.setText(String.valueOf(task.getNumber()) + " Codes");
			rowHolder.detailView.setText(task.getTaskDetails());
			break;
		case WINNING_TICKET :
			rowHolder.codesView.setVisibility(View.GONE);
			rowHolder.ticketView.setVisibility(View.VISIBLE);
			rowHolder.redeemView.setVisibility(View.GONE);
			RaffleModel winningTicket = (RaffleModel) items.get(position);
			rowHolder.dateView.setText(winningTicket.getDate());
			rowHolder.titleView.setText(winningTicket.getTitle());
			// For example, number 12 and raffle id 7 give "Ticket 12 / Raffle ID 7".
			rowHolder.ticketView.setText("Ticket " + winningTicket.getNumber()+" / Raffle ID "+ winningTicket.getRaffleId());
			rowHolder.detailView.setText(winningTicket.getDetails());
			rowHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.winner_icon));
			break;
		case INSTANT_REWARD_CODES : 
			{
				rowHolder.codesView.setVisibility(View.GONE);
				rowHolder.ticketView.setVisibility(View.INVISIBLE);
				rowHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.wand_icon_black));
				CodeRewardModel codeReward = (CodeRewardModel) items.get(position);
				rowHolder.dateView.setText(codeReward.getDate());
				// The title names the issued-for promotion only when the issued-for id is neither "" nor "0".
				if (codeReward.getIssuedForId().compareTo("") != 0 && codeReward.getIssuedForId().compareTo("0") != 0)
					rowHolder.titleView.setText("Issued for: "+codeReward.getIssuedFor());
				else
					rowHolder.titleView.setText("");
				// For code rows, the code itself fills the detail line.
				rowHolder.detailView.setText(codeReward.getCode());
				// setRedeemable can change this between binds, so both branches set the check
				// view's visibility.
				if (this.redeemable) {
					rowHolder.redeemView.setVisibility(View.VISIBLE);
					// Both branches show the same selected check. Only newly redeemed codes run
					// the animation; the others clear any animation left on a recycled view.
					if (!codeReward.isNewlyRedeemed()) {
						rowHolder.redeemView.setImageDrawable(context.getResources().getDrawable(R.drawable.check_icon_selected));
						rowHolder.redeemView.setAnimation(null);
					} else {
						rowHolder.redeemView.setImageDrawable(context.getResources().getDrawable(R.drawable.check_icon_selected));
						AppUtils.startCheckAnimation(rowHolder.redeemView, 0, context);
					}
				} else {
					rowHolder.redeemView.setVisibility(View.GONE);
				}
				break;
			}
		// Any other section type leaves the row's views as inflated or as last bound.
		default:
			break;
		}
		
		// These three views are selected on every bind, whichever branch ran.
		rowHolder.codesView.setSelected(true);
		rowHolder.ticketView.setSelected(true);
		rowHolder.titleView.setSelected(true);
		((ViewGroup)result).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return result;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setRedeemable(boolean redeemable) {
		this.redeemable = redeemable;
	}

}
