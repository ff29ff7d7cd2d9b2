/*
 * Closes the held FullScreenAdActivity by calling finish on every click, with no check of state or
 * repeated clicks.
 */
package com.lanrania.sdk.android;

import android.view.View;

/**
 * Finish button click listener
 */
class FinishClickListener implements View.OnClickListener {
    final FullScreenAdActivity adActivity;

    FinishClickListener(FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void onClick(View v) {
        adActivity.finish();
    }
}
