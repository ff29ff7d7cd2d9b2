/*
 * Handles taps on the right-hand button of the web controls overlay by loading a page into the
 * activity's WebView. An offline device only gets the no-connection message, even when a cached
 * banner is showing. When a cached banner is showing, the button loads that banner's local file;
 * otherwise it loads the decoded button URL.
 */
package com.lanrania.sdk.android;

import android.text.TextUtils;
import android.view.View;

import com.lanrania.sdk.android.utils.NetworkUtils;

import java.io.File;

/**
 * Action click listener
 */
class ActionClickListener implements View.OnClickListener {

    /**
     * The controls overlay runnable.
     */
    final ControlsOverlayRunnable controlsRunnable;

    /**
     * Kept encoded here and decoded only when the page is loaded.
     */
    private final String url;

    /**
     * The Constructor.
     *
     * @param controlsRunnable the controls overlay runnable
     * @param url              the URL
     */
    ActionClickListener(final ControlsOverlayRunnable controlsRunnable,
            String url) {
        this.controlsRunnable = controlsRunnable;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // tell user he has no internet
        if (!NetworkUtils.isOnline(controlsRunnable.bridge.webViewActivity.appContext)) {
            NetworkUtils.showNoConnectionMessage(controlsRunnable.bridge.webViewActivity.appContext);
        } else if (controlsRunnable.bridge.webViewActivity.showingCachedBanner) {
            // in case forward is enabled, move to next banner
            if (controlsRunnable.bridge.webViewActivity.forwardEnabled) {
                // With forwardEnabled set, the cache advances first, so the file loaded is the
                // next banner's; this listener does not reset the flag.
                controlsRunnable.bridge.webViewActivity
                        .setCurrentBanner(controlsRunnable.bridge.webViewActivity.bannerCache
                                .nextBannerIndex());
            }
            String bannerName = controlsRunnable.bridge.webViewActivity.bannerCache
                    .getCurrentBannerName();
            // An empty or null name, or a null file below, leaves the page unchanged.
            if (!TextUtils.isEmpty(bannerName)) {
                File localFile = controlsRunnable.bridge.webViewActivity.bannerCache
                        .getBannerFile(bannerName);
                if (localFile != null) {
                    controlsRunnable.bridge.webViewActivity.webView
                            .loadUrl("file:///"
                                    + localFile.getAbsolutePath());
                }
            }
        } else {
            // Online and not showing a cached banner: load the live URL.
            controlsRunnable.bridge.webViewActivity.webView.loadUrl(WebViewActivity.decode(url));
        }
    }
}
