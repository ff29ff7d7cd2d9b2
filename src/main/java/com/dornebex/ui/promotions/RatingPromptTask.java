/*
 * Shows the translucent rating dialog when Preferences reports a first launch; onViewCreated posts
 * it 200 ms after the host's view is created.
 */
package com.dornebex.ui.promotions;

import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;

class RatingPromptTask implements Runnable
{

    final RafflesCategoryFragment host;

    RatingPromptTask(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        if (Preferences.getInstance(host.getActivity()).isFirstLaunch(false)) {
            // show rating prompt
            AppUtils.showTranslucentDialog(host.getActivity(), true);
        }

    }
}
