package com.lanrania.sdk.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lanrania.sdk.android.utils.Constants;
import com.lanrania.sdk.android.utils.NetworkUtils;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is used to create a JSBridge between SDK javascripts and SDK java
 * code.
 **/
public class WebViewJsBridge {

    /**
     * The web view activity.
     */
    final WebViewActivity webViewActivity;

    /**
     * The Constructor.
     *
     * @param webViewActivity the web view activity
     */
    public WebViewJsBridge(final WebViewActivity webViewActivity) {
        // The bridge keeps no state of its own. Every call reads or writes fields on this
        // activity, so script calls change the activity directly.
        this.webViewActivity = webViewActivity;
    }

    /**
     * Display message
     */
    @JavascriptInterface
    public void displayMessage(final String message,
                               final String buttonLabel) {
        // Message and label go through WebViewActivity.decode before display. The null listener
        // means the button only dismisses the dialog, which is shown on the UI thread like the
        // other view changes.
        webViewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(webViewActivity)
                        .setMessage(WebViewActivity.decode(message))
                        .setPositiveButton(WebViewActivity.decode(buttonLabel), null).show();
            }
        });
    }

    /**
     * Should confirmation dialog be displayed when clicking close button
     */
    @JavascriptInterface
    public void shouldConfirmClose(final boolean shouldConfirmClose,
                                   final String dialogTitle, final String dialogMessage,
                                   final String dialogButtonStr) {
        // The strings are stored as passed, without decoding. CloseClickListener reads
        // confirmClose and shows the confirmation dialog instead of finishing when it is true.
        webViewActivity.confirmClose = shouldConfirmClose;
        webViewActivity.confirmTitle = dialogTitle;
        webViewActivity.confirmMessage = dialogMessage;
        webViewActivity.confirmButton = dialogButtonStr;
    }

    /**
     * Should confirmation dialog be displayed when clicking close button
     */
    @JavascriptInterface
    public void shouldConfirmClose(final boolean shouldConfirmClose) {
        // Only the flag changes here. Title, message and button text keep whatever the
        // four-argument overload last stored.
        webViewActivity.confirmClose = shouldConfirmClose;
    }

    /**
     * Broadcasts that the ad is complete, with the given amount.
     */
    @JavascriptInterface
    public void adComplete(final int totalRewardAmount) {

        // The reward amount travels as an int extra under "key_activity_data_action", so receivers
        // must read it as an int.
        final Intent broadcastIntent = new Intent(
                "com.lanrania.sdk.android.actions.ACTION_BRAND_CONNECT_AD_COMPLETE");
        broadcastIntent.putExtra("key_activity_data_action",
                totalRewardAmount);
        webViewActivity.sendBroadcast(broadcastIntent);

        Logger.log("WebViewActivity", "adComplete(...)");
    }

    /**
     * Enables moving forward to the next banner.
     */
    @JavascriptInterface
    public void moveForward() {
        // ActionClickListener advances to the next banner only while this is true.
        // removeCachedBanner sets it back to false.
        webViewActivity.forwardEnabled = true;
        Logger.log("WebViewActivity", "moveForward()");
    }

    /**
     * This tells the SDK to close the webview window
     */
    @JavascriptInterface
    public void closeNow() {
        Logger.log("WebViewActivity", "closeNow()");
        // This closes at once and ignores confirmClose, unlike the close button of the web
        // controls.
        webViewActivity.finish();
    }

    /**
     * Tell the webview not to close when coming back to foreground
     */
    @JavascriptInterface
    public void dontCloseWebviewWhenComingToForeground(
            final boolean dontClose) {
        // The flag is only stored here. The log text is written as it stands.
        webViewActivity.keepWebViewOnForeground = dontClose;
        Logger.log("WebViewActivity",
                "dontCloseWebviewWhenComingToForegroundorword(" + dontClose
                        + ")");
    }

    /**
     * change mBackButtonState
     *
     * @param backButtonState the new back button state
     */
    @JavascriptInterface
    public void setBackButtonState(final String backButtonState) {
        webViewActivity.webView.setBackButtonState(backButtonState);
    }

    /**
     * @param positionString         top/bottom
     * @param backgroundColorString  HEX color, Eg: 800000FF is blue with transparency
     * @param leftButtonActionString back/close/hidden
     * @param leftButtonString       label of left button
     */
    @JavascriptInterface
    public void showWebControls(final String positionString,
                                final String backgroundColorString,
                                final String leftButtonActionString,
                                final String leftButtonString) {
        // Null right label and URL mean ControlsOverlayRunnable creates no right button.
        showWebControls(positionString, backgroundColorString,
                leftButtonActionString, leftButtonString, null, null);
    }

    /**
     * Modifies the web controls of the webview... in case you want to show the developer a back/close button, or a 'share' button, or ....
     * Options for 'leftButtonActionString' are close or back.
     * 'close' option - will finish the WebViewActivity, or ask for confirmation first if that was requested.
     * 'back' option - will act like the device back button
     *
     * @param positionString         'top' or 'bottom'
     * @param backgroundColorString  A hex string of format AARRGGBB. Eg "CC00FF66" \ green with 80% opacity
     * @param leftButtonActionString left button action - 'back' or 'close'
     * @param leftButtonString       left button label
     * @param rightButtonString      Right button label
     * @param rightButtonUrlString   Right button action - url
     */
    @JavascriptInterface
    public void showWebControls(
            final String positionString,
            final String backgroundColorString,
            final String leftButtonActionString,
            final String leftButtonString,
            final String rightButtonString,
            final String rightButtonUrlString) {

        // Javascript may send a null value as the literal string "null"
        String backgroundColor = nullIfLiteralNull(backgroundColorString);

        // View changes are posted to the UI thread because JavascriptInterface calls arrive on
        // another thread. Only the background color gets the literal "null" check. The other
        // strings pass through unchanged.
        webViewActivity.runOnUiThread(new ControlsOverlayRunnable(this,
                backgroundColor, positionString, leftButtonActionString,
                leftButtonString, rightButtonString, rightButtonUrlString));
    }

    /**
     * If web controls are visible, hide them. If not, dont do anything.
     */
    @JavascriptInterface
    public void hideWebControls() {
        // This is posted to the UI thread for the same reason as showWebControls.
        webViewActivity.runOnUiThread(new HideControlsRunnable(this));
    }

    /**
     * Marks that there are no more offers and broadcasts it
     */
    @JavascriptInterface
    public void noMoreOffers() {
        // The flag is set before the broadcast goes out. The broadcast carries no extras.
        webViewActivity.noMoreOffers = true;
        final Intent noMoreOffersBroadcast = new Intent(
                "com.lanrania.sdk.android.actions.ACTION_BRAND_CONNECT_NO_MORE_OFFERS");
        webViewActivity.sendBroadcast(noMoreOffersBroadcast);
        Logger.log("WebViewActivity", "noMoreOffers()");
    }

    /**
     * Used to debug javascript events with a toast. call __toast('...') to popup a toast with the '...' message
     *
     * @param toastMessage the message to show
     */
    @JavascriptInterface
    public void __toast(final String toastMessage) {
        Toast.makeText(webViewActivity, toastMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * used to make sure that if any of the strings send are named 'null' they return to actually be the 'null' object
     *
     * @param string String argument that will be checked for literal 'null' string, and will be set to an actual null if it is
     * @return null if string == null or string.equals("null"), string argument otherwise
     */
    private String nullIfLiteralNull(String string) {
        // The comparison is case-sensitive, so "NULL" or "Null" is returned unchanged.
        return (string == null || string.equals("null")) ? null : string;
    }

    /**
     * Is Banner cached
     */
    @JavascriptInterface
    public String isBannerCached() {
        // Returns the name of the next usable cached banner after the current index, or "" if
        // there is none. If the current index is already the last one, the loop never runs and ""
        // is returned.
        String bannerName = "";

        // loop over banners map array till found cached banner or a banner
        // that is not broken
        for (int i = webViewActivity.bannerCache.getCurrentBannerIndex() + 1; i < webViewActivity.bannerCache.getBanners().size(); i++) {

            // Only the first entry of each map is read. Its key is the banner name and its value
            // is the status. An empty map makes iterator().next() throw NoSuchElementException.
            Map<String, String> map = webViewActivity.bannerCache.getBanners().get(i);
            Entry<String, String> bannerInfo = map.entrySet().iterator().next();
            bannerName = bannerInfo.getKey();
            String bannerStatus = bannerInfo.getValue();

            // A cache state of 1 ends the search at this banner. The banner is returned only if it
            // has a cached path; otherwise "" is returned whatever its status.
            if (webViewActivity.bannerCache.getCacheState(bannerName) == 1) {
                String bannerPath = webViewActivity.bannerCache.getCachedBannerPaths().get(bannerName);
                // Banner cached
                if (bannerPath != null) {
                    // removeCachedBanner later copies this name and index into bannerCache as the
                    // current banner.
                    webViewActivity.cachedBannerName = bannerName;
                    webViewActivity.cachedBannerIndex = i;
                    // banner not cached, return empty string
                } else if ("CAMPAING_STATUS_IN_PROGRESS"
                        .equalsIgnoreCase(bannerStatus)) {
                    bannerName = "";
                } else {
                    bannerName = "";
                }
                break;
                // if current banner cache is broken, leave empty string and
                // move to next banner on banners map array
            } else if ("CAMPAING_STATUS_BROKEN"
                    .equalsIgnoreCase(bannerStatus)) {
                // Broken banners are skipped and the scan moves on to the next index.
                bannerName = "";
                // there is no more banners
            } else {
                // Any other state or status stops the search and returns "".
                bannerName = "";
                break;
            }
        }
        Logger.log("WebViewActivity", bannerName + " = isBannerCached()");
        return bannerName;
    }

    /**
     * Should purge all files related to current banner and start using next
     * available one
     */
    @JavascriptInterface
    public void removeCachedBanner(final String bannerName) {

        // Forward moves stay off until script calls moveForward again.
        webViewActivity.forwardEnabled = false;
        // This is a countdown of non-broken, non-matching banners passed, not a time. For example,
        // with MAX_CACHED_BANNERS at 3, the named banner is purged once three such banners have
        // been passed.
        long bannersUntilPurge = Constants.MAX_CACHED_BANNERS;

        List<Map<String, String>> banners = webViewActivity.bannerCache.getBanners();
        int bannerMarker = 0;
        // bannerMarker is declared outside the loop so that its final value shows whether the scan
        // ran off the end of the list.
        for (bannerMarker = webViewActivity.bannerCache.getCurrentBannerIndex() + 1; bannerMarker < banners.size(); bannerMarker++) {

            Map<String, String> map = banners.get(bannerMarker);
            Entry<String, String> bannerInfo = map.entrySet().iterator().next();
            String currentBannerName = bannerInfo.getKey();
            String bannerStatus = bannerInfo.getValue();
            if ("CAMPAING_STATUS_BROKEN"
                    .equalsIgnoreCase(bannerStatus)) {
                // Broken entries do not use up the countdown.
                continue;
            } else if (bannerName.equalsIgnoreCase(currentBannerName)) {
                // Reaching the named banner stops the scan with no deletion. bannerMarker stays
                // below size, so the purge below is skipped too. A null bannerName throws here
                // once a non-broken entry is reached.
                break;
            }

            bannersUntilPurge--;
            if (bannersUntilPurge == 0) {
                // Files are deleted first, then the entry, then the status. The adapter is
                // refreshed last so it sees the final state.
                webViewActivity.bannerCache.deleteBannerFiles(bannerName);
                webViewActivity.bannerCache.removeBannerEntry(bannerName);
                webViewActivity.bannerCache.setBannerStatus(bannerName, "CAMPAING_STATUS_DELETED");
                webViewActivity.bannerAdapter.refresh();
                break;
            }
        }

        // banner was not found among the following banners
        if (bannerMarker == banners.size()) {
            webViewActivity.bannerCache.deleteBannerFiles(bannerName);
            webViewActivity.bannerCache.removeBannerEntry(bannerName);
            webViewActivity.bannerCache.setBannerStatus(bannerName, "CAMPAING_STATUS_DELETED");
            webViewActivity.bannerAdapter.refresh();
        }

        // These values are the ones isBannerCached stored. Without an earlier isBannerCached call,
        // whatever the activity held before is used.
        webViewActivity.bannerCache.setCurrentBannerName(webViewActivity.cachedBannerName);
        webViewActivity.bannerCache.setCurrentBannerIndex(webViewActivity.cachedBannerIndex);

        Logger.log("WebViewActivity", "removeCachedBanner(" + bannerName + ")");
    }

    /**
     * Check if device has connectivity
     */
    @JavascriptInterface
    public boolean isOnline() {
        // Uses appContext, the same context ActionClickListener checks before loading.
        boolean isOnline = NetworkUtils.isOnline(webViewActivity.appContext);
        Logger.log("WebViewActivity", isOnline + " = isOnline()");
        return isOnline;
    }

}
