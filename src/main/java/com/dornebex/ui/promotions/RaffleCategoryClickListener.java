/*
 * Handles a tap on a category grid cell. It stores the tapped category's id in Preferences as the
 * selected category, then opens PromotionsListActivity with the position and a not-expired flag.
 */
package com.dornebex.ui.promotions;

import android.content.Intent;
import android.view.View;

import com.dornebex.grid.OnItemClickListener;
import com.dornebex.ui.promoscreens.PromotionsListActivity;
import com.dornebex.utils.Preferences;

class RaffleCategoryClickListener implements OnItemClickListener
{

    final RafflesCategoryFragment host;

    RaffleCategoryClickListener(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void onItemClick(View v, int position, long itemId)
    {
        // Positions at or past categories.size() are ignored, so a tap never indexes outside the
        // list.
        if (position < host.categories.size()) {
            Preferences.getInstance(host.getActivity()).setSelectedCategoryId(host.categories.get(position).getId());
            // go to the selected promotional category
            Intent intent = new Intent(host.getActivity(), PromotionsListActivity.class);
            intent.putExtra("category_position", position);
            intent.putExtra("isExpired", false);
            host.startActivity(intent);
        }
    }
}
