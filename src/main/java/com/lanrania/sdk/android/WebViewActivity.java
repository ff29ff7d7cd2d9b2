/*
 * Hosts a JavaScript-enabled web view that opens either the URL from the intent or a banner file
 * from a folder in the cache directory. onCreate builds the view tree: a full-size frame holding
 * the web view, with a centered progress bar above it. It also registers two script bridges that
 * pages reach as Android and AndroidForward. The flag and text fields steer how the screen closes,
 * and the dialog, back and restart handlers read them. decode undoes the URL encoding of every
 * text that pages pass in.
 */
package com.lanrania.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * The offers web view: shows the offers page, or a cached banner, with the JavaScript bridges
 * the pages call.
 */
public class WebViewActivity extends Activity {

    /**
     * Intent extras: the page to open, or whether to show a cached banner and which one.
     */
    public static final String EXTRA_URL = "key_url";
    public static final String EXTRA_SHOW_CACHED_BANNER = "key_show_cached_banner";
    public static final String EXTRA_BANNER_INDEX = "key_banner_index";

    Context appContext;
    boolean showingCachedBanner;
    boolean forwardEnabled;
    boolean confirmClose;
    /**
     * Read in onRestart; while it stays false, any return to the foreground finishes the activity.
     */
    boolean keepWebViewOnForeground;
    boolean noMoreOffers;
    /**
     * The three confirm texts arrive URL-encoded and are decoded only when the dialog is built;
     * any of them may be null.
     */
    String confirmTitle;
    String confirmMessage;
    String confirmButton;
    String cachedBannerName;
    int cachedBannerIndex;
    RelativeLayout controlsLayout;
    RelativeLayout rootLayout;
    View webContainer;
    View progressView;
    AdWebView webView;
    BannerCache bannerCache;
    BannerAdapter bannerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = getApplicationContext();
        // Banner files live under the app's cache directory, which the system may clear when
        // storage runs low, so a banner may be gone when asked for.
        bannerCache = new BannerCache(new File(getCacheDir(), "lanrania_banners"));
        bannerAdapter = new BannerAdapter(appContext, bannerCache);

        webView = new AdWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // cached banners are local files
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new MailtoWebViewClient(this));
        // The second argument is the global name pages use in script, so renaming either one
        // breaks every page call to that bridge.
        webView.addJavascriptInterface(new WebViewJsBridge(this), "Android");
        webView.addJavascriptInterface(new ForwardJsBridge(this), "AndroidForward");

        FrameLayout container = new FrameLayout(this);
        container.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webContainer = container;

        // Added to the root after the web container, so the RelativeLayout draws it on top of the
        // page.
        progressView = new ProgressBar(this);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootLayout = new RelativeLayout(this);
        rootLayout.addView(webContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(progressView, progressParams);
        setContentView(rootLayout);

        // Without the extra this is false, and the URL path runs.
        showingCachedBanner = getIntent().getBooleanExtra(EXTRA_SHOW_CACHED_BANNER, false);
        if (showingCachedBanner) {
            // The index extra defaults to 0, the first banner.
            setCurrentBanner(getIntent().getIntExtra(EXTRA_BANNER_INDEX, 0));
            File bannerFile = bannerCache.getBannerFile(bannerCache.getCurrentBannerName());
            // With no file for the current name, nothing is loaded and the screen stays blank
            // under the progress bar.
            if (bannerFile != null) {
                webView.loadUrl("file:///" + bannerFile.getAbsolutePath());
            }
        } else {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }

    /**
     * Makes the banner at the index the current one.
     */
    void setCurrentBanner(int index) {
        List<Map<String, String>> banners = bannerCache.getBanners();
        // An index at or past the end leaves the cache's current banner unchanged, e.g. 3 banners
        // and index 3. The name stored is the first key of that banner's map.
        if (index < banners.size()) {
            bannerCache.setCurrentBannerIndex(index);
            bannerCache.setCurrentBannerName(banners.get(index).keySet().iterator().next());
        }
    }

    /**
     * Asks before closing, with the texts script gave.
     */
    void showConfirmCloseDialog() {
        // The dialog has only a positive button, which finishes the activity; null texts pass
        // through decode unchanged.
        new AlertDialog.Builder(this)
                .setTitle(decode(confirmTitle))
                .setMessage(decode(confirmMessage))
                .setPositiveButton(decode(confirmButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Script may turn the back button off; else it goes back through the pages, then closes.
        if ("disabled".equalsIgnoreCase(webView.mBackButtonState)) {
            return;
        }
        if (webView.canGoBack()) {
            // Each press steps back one page in the web history; only when none is left does the
            // default handler close the activity.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the foreground closes the offers, unless script asked to keep them.
        if (!keepWebViewOnForeground) {
            finish();
        }
    }

    /**
     * Decodes text that pages send URL-encoded (labels, URLs, mailto fields).
     */
    static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Example: "Close%3F+Yes" decodes to "Close? Yes", because a plus becomes a space and
            // percent escapes are read as UTF-8 bytes.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw text is not reached in
            // practice.
            return text;
        }
    }
}
