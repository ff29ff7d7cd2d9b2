/*
 * Popup callback used after submitRewardCode toggles test mode. The positive button finishes the
 * host's activity so the app is reopened in the new mode, while neutral and negative do nothing.
 */
package com.dornebex.ui.promotions;

import com.dornebex.ui.dialog.PopUpCallback;

class LiveModeDialogCallback implements PopUpCallback
{

    final RafflesCategoryFragment host;

    LiveModeDialogCallback(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void onPositive()
    {
        // when user confirms he understands the
        // mode change was successful, tell activity
        // to terminate; app should be opened again
        // on the new mode afterwards

        host.getActivity().finish();
    }


    @Override
    public void onNeutral()
    {
    }

    @Override
    public void onNegative()
    {
    }
}
