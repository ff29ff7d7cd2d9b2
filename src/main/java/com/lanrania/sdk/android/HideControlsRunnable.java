/*
 * Removes the current controls overlay from the root layout and forgets it;
 * WebViewJsBridge.hideWebControls posts this runnable to the UI thread.
 */
package com.lanrania.sdk.android;

/**
 * Hide controls runnable
 */
class HideControlsRunnable implements Runnable {

    /**
     * The JavaScript bridge.
     */
    final WebViewJsBridge bridge;

    /**
     * The Constructor.
     *
     * @param bridge the JavaScript bridge
     */
    HideControlsRunnable(final WebViewJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (bridge.webViewActivity.controlsLayout != null) {
            bridge.webViewActivity.rootLayout
                    .removeView(bridge.webViewActivity.controlsLayout);
            bridge.webViewActivity.rootLayout.invalidate();
            // Clearing the field makes a repeated run a no-op and lets ControlsOverlayRunnable
            // skip its own removal step.
            bridge.webViewActivity.controlsLayout = null;
        }
    }
}
