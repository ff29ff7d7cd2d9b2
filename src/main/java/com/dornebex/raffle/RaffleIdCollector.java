/*
 * Background thread that collects the IDs of cached raffles in the category saved in preferences.
 * It passes them to a callback both as a list and as one comma-separated string.
 */
package com.dornebex.raffle;

import android.content.Context;

import com.dornebex.AppSession;
import com.dornebex.models.RaffleModel;
import com.dornebex.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

class RaffleIdCollector extends Thread {
	
	private final Context context;
	private final RaffleIdsCallback callback;
	
	RaffleIdCollector(Context context, RaffleIdsCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void run() {

		List<RaffleModel> mRaffles = AppSession.getInstance().getRaffles();
		String ids = "";
		String selId = Preferences.getInstance(context).getSelectedCategoryId("-1");
		List<String> list = null;

		// With no cached raffles the callback gets a null list and an empty string. With raffles
		// but no match, it gets an empty list.
		if (mRaffles != null && !mRaffles.isEmpty()) {
			list = new ArrayList<String>();
			for (RaffleModel raffle : mRaffles) {
				if (raffle.getCategoryId().compareTo(selId) == 0) {
					String id = raffle.getId();
					list.add(id);
					ids += "" + id + ",";
				}
			}
			// drop the trailing comma
			if (ids.length() > 0) {
				// For example, matches 4 and 7 build "4,7," which becomes "4,7".
				ids = ids.substring(0, ids.length() - 1);
			}
		}

		// Invoked on this worker thread, not the main thread.
		callback.onRaffleIdsCollected(list, ids);
	}
}
