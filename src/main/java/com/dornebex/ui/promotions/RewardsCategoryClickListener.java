/*
 * Opens HistoryListActivity for a tapped reward category, passing the item's type and title. Taps
 * past the end of the category list, and taps on pinned rows such as the heading that
 * RewardsFragment adds first, do nothing.
 */
package com.dornebex.ui.promotions;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dornebex.models.FeedItem;
import com.dornebex.ui.HistoryListActivity;

class RewardsCategoryClickListener implements AdapterView.OnItemClickListener
{

    final RewardsFragment host;

    RewardsCategoryClickListener(RewardsFragment host)
    {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
    {
        if (position < host.categories.size()) {
            FeedItem item = host.categories.get(position);

            if(!item.isPinned())
            {
                // go to the selected reward category item
                Intent intent = new Intent(host.getActivity(), HistoryListActivity.class);
                intent.putExtra("history_type", item.getType());
                intent.putExtra("tab", item.getTitle());
                host.startActivity(intent);
            }
        }
    }
}
