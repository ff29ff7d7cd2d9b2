package com.lanrania.sdk.android;

import android.webkit.JavascriptInterface;

/**
 * This class is used to create a JSBridge between SDK javascripts and SDK java
 * code.
 *
 */
public class ForwardJsBridge {

    /**
     * The web view activity.
     */
    final WebViewActivity webViewActivity;

    /**
     * The Constructor.
     *
     * @param webViewActivity the web view activity
     */
    public ForwardJsBridge(final WebViewActivity webViewActivity) {
        // This bridge offers script only one method, moveForward.
        this.webViewActivity = webViewActivity;
    }

    /**
     * Enables moving forward to the next banner.
     */
    @JavascriptInterface
    public void moveForward() {
        // Same effect as WebViewJsBridge.moveForward. Clicks on the right button may then advance
        // the banner.
        webViewActivity.forwardEnabled = true;
        Logger.log("WebViewActivity", "moveForward()");
    }
}
