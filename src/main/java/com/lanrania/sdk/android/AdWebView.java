/*
 * A WebView subclass that only adds a package-visible back-button state string, set through
 * setBackButtonState.
 */
package com.lanrania.sdk.android;

import android.content.Context;
import android.webkit.WebView;

/**
 * The offers web view, holding the back button state script sets
 */
class AdWebView extends WebView {

    /**
     * "disabled" makes the back button do nothing.
     */
    String mBackButtonState;

    AdWebView(Context context) {
        super(context);
    }

    void setBackButtonState(String backButtonState) {
        mBackButtonState = backButtonState;
    }
}
