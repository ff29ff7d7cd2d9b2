/*
 * Submits the reward code when the keyboard action is Go, Send or Done, returning true so the
 * action counts as consumed. Any other action returns false and keeps the editor's default
 * handling.
 */
package com.dornebex.ui.promotions;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RewardCodeEditorListener implements TextView.OnEditorActionListener
{

    final RafflesCategoryFragment host;

    RewardCodeEditorListener(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                handled = true;
                host.submitRewardCode();
                break;
        }
        return handled;
    }
}
