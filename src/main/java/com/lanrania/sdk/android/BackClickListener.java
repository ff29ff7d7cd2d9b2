package com.lanrania.sdk.android;

import android.view.View;

/**
 * Back click listener
 */
class BackClickListener implements View.OnClickListener {

    /**
     * The controls overlay runnable.
     */
    final ControlsOverlayRunnable controlsRunnable;

    /**
     * The Constructor.
     *
     * @param controlsRunnable the controls overlay runnable
     */
    BackClickListener(final ControlsOverlayRunnable controlsRunnable) {
        this.controlsRunnable = controlsRunnable;
    }

    @Override
    public void onClick(View v) {
        // This takes the same path as the hardware back key, including any onBackPressed override
        // on the activity.
        controlsRunnable.bridge.webViewActivity.onBackPressed();
    }
}
