/*
 * Caches a ticket row's views so recycled rows skip lookups.
 */
package com.dornebex.adapters2;

import android.widget.RelativeLayout;
import android.widget.TextView;

class RaffleTicketViewHolder {
	TextView title;
	TextView ticketId;
	TextView count;
	RelativeLayout item;
}
