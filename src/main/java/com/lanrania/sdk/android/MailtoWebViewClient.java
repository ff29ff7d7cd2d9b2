package com.lanrania.sdk.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class for the webview web client. This class will override
 * the base web view client class to enable some messages handling, like a
 * mailto messages
 * 
 */
class MailtoWebViewClient extends WebViewClient {

    /**
     * The web view activity.
     */
    final WebViewActivity webViewActivity;

    /**
     * Maps mailto fields to email intent extras
     */
    private final Map<String, String> mailtoKeys = new HashMap<String, String>();

    /**
     * The Constructor.
     * 
     * @param webViewActivity the web view activity
     */
    public MailtoWebViewClient(final WebViewActivity webViewActivity) {
        super();
        this.webViewActivity = webViewActivity;

        // Only these four mailto fields are forwarded. Field names are matched case-sensitively,
        // and any other field is dropped.
        mailtoKeys.put("to", android.content.Intent.EXTRA_EMAIL);
        mailtoKeys.put("body", android.content.Intent.EXTRA_TEXT);
        mailtoKeys.put("cc", android.content.Intent.EXTRA_CC);
        mailtoKeys.put("subject", android.content.Intent.EXTRA_SUBJECT);
    }

    /**
     * Handling email coming from advertisers, by opening the device default
     * email app to send messages
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // ACTION_SEND with "message/rfc822" offers the chooser only apps that accept email.
        if (MailTo.isMailTo(url)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("message/rfc822");

            // The address before '?' is the first "to" field: "mailto:a@b.example?subject=Hi"
            // gives "to=a@b.example&subject=Hi".
            String mailtoQuery = url.replaceFirst("^mailto:([^?]+)\\??", "to=$1&").replaceFirst("^mailto:\\??", "");
            String[] segments = mailtoQuery.split("&");
            for (String segment : segments) {
                // Limit 2 keeps later '=' in the value: "body=a=b" gives "a=b". A repeated subject
                // or body overwrites the earlier value.
                String[] components = segment.split("=", 2);
                if (components.length == 2) {
                    String fieldName = components[0];
                    String fieldValue = WebViewActivity.decode(components[1]);
                    if (mailtoKeys.containsKey(fieldName)) {
                        String mappedName = mailtoKeys.get(fieldName);
                        // Mail apps read the recipients and copies as address lists; a repeated
                        // field adds its addresses to the earlier ones.
                        if (fieldName.equals("to") || fieldName.equals("cc")) {
                            String[] earlier = intent.getStringArrayExtra(mappedName);
                            fieldValue = (earlier == null ? "" : TextUtils.join(",", earlier) + ",") + fieldValue;
                            intent.putExtra(mappedName, fieldValue.split("\\s*,\\s*"));
                        } else {
                            intent.putExtra(mappedName, fieldValue);
                        }
                    }
                }
            }
            // Returning true stops the WebView from trying to load the mailto URL itself.
            webViewActivity.startActivityForResult(intent,
                    1001);
            return true;
        }

        boolean returnVal = false;

        if (url != null && (url.contains("://"))
                && url.toLowerCase().startsWith("market:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webViewActivity.startActivityForResult(intent,
                    1002);
            returnVal = true;
        }

        return returnVal;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {

        // The injected script checks each level of SSA_CORE.Msg.Android, so pages without it do
        // not raise a script error.
        if (url.contains("singleBanner.php") || url.contains("index.html")) {
            Logger.log("WebViewActivity", "Auto Play occur");
            view.loadUrl("javascript:(function(){ if(typeof window.SSA_CORE !== 'undefined' && typeof window.SSA_CORE.Msg !== 'undefined' && typeof window.SSA_CORE.Msg.Android !== 'undefined'){window.SSA_CORE.Msg.Android.viewLoaded(); }})()");
        }

        // The progress view is hidden on every finished load, including failed ones.
        webViewActivity.progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webViewActivity.progressView.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log("WebViewActivity", "Fail loading URL: " + description + "  " + failingUrl);
    }
}
