/*
 * Loads a TrialPay offer page, addressed by the stored user id and device identifiers, in this
 * activity's WebView with JavaScript on. setupView builds the URL, shows a loading dialog and
 * starts the load. dismissLoadingDialog is package-visible and is not called within this class.
 * Back steps through the WebView history before leaving, and the home button returns to the
 * dashboard.
 */
package com.dornebex.earnrewards;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;

public class TrialPay extends SherlockFragmentActivity {

    private WebView webView;
    private boolean useEmbeddedView;
    private LoadingDialog loadingDialog;
    private DorneBexApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DorneBexApp) getApplication();
        // Set to true right before setupView, so the embedded WebView branch runs. The other
        // branch opens the URL in an external viewer and finishes.
        useEmbeddedView = true;
        setupView();
    }

    /**
     * Skipped while the activity is finishing, and any exception from showing the dialog is
     * ignored.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                loadingDialog = AppUtils.showLoadingDialog(this, "", getString(R.string.loading_msg));
            }
        } catch (Exception e) {
        }
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.app_logo);
        String title = "TrialPay";
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);
        actionBar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home clears back to the dashboard and finishes. Every item, home included, still
            // goes on to the superclass handler.
            case android.R.id.home: {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupView() {
        setContentView(R.layout.info);
        configureActionBar();
        if (useEmbeddedView) {
            webView = (WebView) findViewById(R.id.content);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebViewClient(new TrialPayWebClient(this));

            showLoadingDialog();
            webView.loadUrl(buildOfferUrl());
        } else {
            String url = buildOfferUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Clears the field after dismissing, so a second call does nothing. Like showing, it is
     * skipped while finishing.
     */
    final void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the query from the stored user id, the Android id, the Wi-Fi MAC without colons, and
     * the device id, which is used for both the imei and meid parameters. For example, a MAC of
     * 01:23:45:67:89:ab is sent as 0123456789ab, and a null MAC is formatted by String.format as
     * the text null.
     */
    private String buildOfferUrl() {
        String mac = AppUtils.getWifiMacAddress(this);
        if (mac != null) {
            mac = mac.replaceAll(":", "");
        }
        String deviceId = AppUtils.getDeviceId(this);
        return String.format(
                "https://www.trialpay.com/dispatch/YOUR_TRIALPAY_DISPATCH_ID?sid=%s"
                        + "&androidid=%s&mac=%s&imei=%s&meid=%s",
                Preferences.getInstance(this).getUserId(
                        "-1"), AppUtils
                        .getAndroidId(this), mac, deviceId, deviceId);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous WebView page while one exists, and leaves the activity only
        // when none does.
        if (webView != null && webView.getVisibility() == View.VISIBLE
                && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
