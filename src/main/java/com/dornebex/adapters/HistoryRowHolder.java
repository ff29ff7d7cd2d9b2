/*
 * Caches a history row's title and count views, kept as the row's tag.
 */
package com.dornebex.adapters;

import android.widget.TextView;

class HistoryRowHolder{
	TextView titleView;
	TextView countView;
}
