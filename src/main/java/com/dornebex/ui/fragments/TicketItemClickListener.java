/*
 * Turns a tap on a ticket row into a bundle for the host activity. The bundle holds the list's
 * title, whether this is the winner list (tag "winners_frag") and the tapped position. It is
 * passed on through the fragment's BundleCallback.
 */
package com.dornebex.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dornebex.R;

class TicketItemClickListener implements OnItemClickListener {
	final TicketListFragment owner;
	
	TicketItemClickListener(TicketListFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        Bundle args = new Bundle();
        boolean isWinner = false;

        // This requires the fragment to have a tag, since compareTo is called on it.
        if (owner.getTag().compareTo("winners_frag") == 0) {
            args.putString("tickets_type", owner.getString(R.string.winning_tickets));
            isWinner = true;
        } else {
            args.putString("tickets_type", owner.getString(R.string.my_tickets));
        }

        args.putBoolean("isWinner", isWinner);
        args.putInt("ticket_position", position);

        owner.listener.onBundleReceived(args);
	}
}
