/*
 * Retry reloads host.url into the fragment's web view only if a network is up. Otherwise it shows
 * the same dialog again, so the user can keep retrying until connected.
 */
package com.dornebex.ui.promotions;

import com.dornebex.ui.dialog.PopUpCallback;
import com.dornebex.utils.AppUtils;

/**
 * The no-internet dialog of WebViewFragment: yes tries the page again, no only closes the dialog.
 */
class NoInternetCallback implements PopUpCallback
{

    final WebViewFragment host;

    NoInternetCallback(WebViewFragment host)
    {
        this.host = host;
    }

    @Override
    public void onPositive()
    {
        if (AppUtils.isNetworkConnected(host.getActivity()))
            host.webView.loadUrl(host.url);
        else
            host.showNoInternetDialog();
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
