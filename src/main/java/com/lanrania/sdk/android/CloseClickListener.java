package com.lanrania.sdk.android;

import android.view.View;

/**
 * Close click listener
 */
class CloseClickListener implements View.OnClickListener {

    /**
     * The controls overlay runnable.
     */
    final ControlsOverlayRunnable controlsRunnable;

    /**
     * The Constructor.
     *
     * @param controlsRunnable the controls overlay runnable
     */
    CloseClickListener(final ControlsOverlayRunnable controlsRunnable) {
        this.controlsRunnable = controlsRunnable;
    }

    @Override
    public void onClick(View v) {
        // confirmClose is set by the shouldConfirmClose bridge calls.
        if (controlsRunnable.bridge.webViewActivity.confirmClose) {
            controlsRunnable.bridge.webViewActivity.showConfirmCloseDialog();
        } else {
            controlsRunnable.bridge.webViewActivity.finish();
        }
    }
}
