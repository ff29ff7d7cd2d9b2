/*
 * Caches a sublist row's views, kept as the row's tag by HistorySublistAdapter.
 */
package com.dornebex.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class HistorySublistHolder {
	TextView dateView;
	TextView detailView;
	TextView ticketView;
	TextView codesView;
	TextView titleView;
	ImageView iconView;
	ImageView redeemView;
}
