/*
 * Hides the host's featured-section progress bar, which refreshFeatured posts through
 * runOnUiThread once featured data is loaded.
 */
package com.dornebex.ui.promotions;

import android.view.View;

class HideFeaturedProgressTask implements Runnable
{

    final RafflesCategoryFragment host;

    HideFeaturedProgressTask(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        host.progressBar.setVisibility(View.GONE);
    }
}
