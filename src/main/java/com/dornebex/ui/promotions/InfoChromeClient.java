/*
 * Chrome client set on the WebViewFragment's web view. Progress, JavaScript alerts and prompts,
 * and window-close requests each go straight to the WebChromeClient default.
 */
package com.dornebex.ui.promotions;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InfoChromeClient extends WebChromeClient
{

    final WebViewFragment host;

    InfoChromeClient(WebViewFragment host)
    {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // Returning the superclass result leaves it to WebChromeClient to decide whether the alert
        // counts as handled.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        super.onCloseWindow(window);
    }
}
