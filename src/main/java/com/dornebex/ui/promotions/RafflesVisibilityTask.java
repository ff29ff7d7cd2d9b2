/*
 * Shows the category list and hides the empty text when categories has at least one entry; a null
 * or empty list does the reverse. updateListVisibility runs it through runOnUiThread.
 */
package com.dornebex.ui.promotions;

import android.view.View;

class RafflesVisibilityTask implements Runnable
{

    final RafflesCategoryFragment host;

    RafflesVisibilityTask(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        if (host.categories != null && host.categories.size() > 0) {
            host.rafflesList.setVisibility(View.VISIBLE);
            host.emptyView.setVisibility(View.GONE);
        }
        else {
            host.rafflesList.setVisibility(View.GONE);
            host.emptyView.setVisibility(View.VISIBLE);
        }

    }
}
