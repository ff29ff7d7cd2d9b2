/*
 * Hosts a WebView for a URL passed in the arguments. In launch mode that URL is a sign-in address
 * carrying the stored user's id, name and email. onActivityCreated sets up the settings and
 * clients, then loads the page, shows a no-internet dialog, or finishes the activity if the URL is
 * empty. Picked or captured images are uploaded through FileUploader, remote images go through
 * DownloadTask, and form params go through FormUploadTask. File results and picked dates go back
 * to the page as JavaScript calls to fileSelected and setDate. url and urlType survive recreation
 * through the saved state.
 */
package com.dornebex.ui.promotions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.R;
import com.dornebex.upload.FileUploader;
import com.dornebex.upload.UploadCallback;
import com.dornebex.ui.dialog.DateSelectedCallback;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.WebAppInterface;
import com.dornebex.utils.images.ImageShare;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Hashtable;

public class WebViewFragment extends SherlockFragment implements UploadCallback, DateSelectedCallback
{

    WebView webView;
    ProgressBar progressBar;

    final String tag = getClass().getSimpleName();
    /**
     * Empty until onActivityCreated fills it; an empty url there finishes the activity.
     */
    String url = "";
    /**
     * Read with -1 as the default from the arguments or saved state, and written back in
     * onSaveInstanceState.
     */
    int urlType = -1;

    private final String youtubeScheme = "vnd.youtube";
    private final String marketScheme = "market://";
    private final String playStoreUrl = "https://play.google.com/store/apps/details?id=";

    /**
     * Posts DownloadTask and FormUploadTask to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.info, container, false);

        webView = (WebView) rootView.findViewById(R.id.content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        return rootView;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On first creation the values come from the arguments; after recreation they come from
        // the bundle written in onSaveInstanceState, so the launch URL is not rebuilt.
        if (savedInstanceState == null) {
            url = getArguments().getString("url_string");
            boolean isLaunchMode = getArguments().getBoolean("isLaunchMode", false);
            urlType = getArguments().getInt("url_type", -1);
            // in launch mode the url carries the user's details
            if (isLaunchMode) {
                // The launch URL replaces any url_string argument.
                url = buildLaunchUrl();
            }
        }
        else {
            url = savedInstanceState.getString("url_string");
            urlType = savedInstanceState.getInt("url_type", -1);
        }

        // enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge check below reads the arguments again rather than a saved flag, so the
        // arguments must still be present after recreation.
        webView.getSettings().setSupportZoom(true);
        // only the launch page gets the bridge; WebLinkClient opens its links to other hosts outside
        if (getArguments().getBoolean("isLaunchMode", false))
            webView.addJavascriptInterface(new WebAppInterface(getActivity(), this), "Launch_Android");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        //enable getting the file path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setAllowContentAccess(true);

        // File access stays allowed for the WebView, while on Jelly Bean and later, pages loaded
        // from file URLs are denied file and cross-origin access.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }


        // The cache is cleared and then bypassed, so each load goes to the network.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // properly render scroll bar
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // set web chrome client and web view client
        webView.setWebChromeClient(new InfoChromeClient(this));
        webView.setWebViewClient(new WebLinkClient(this));

        // compareTo with the empty string tests for emptiness; a non-empty url loads only when
        // AppUtils reports a network.
        if (url.compareTo("") != 0) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                webView.loadUrl(url);
            }
            else {
                // no network connection, show to user
                showNoInternetDialog();
            }
        }
        else {
            // invalid url
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("url_string", url);
        outState.putInt("url_type", urlType);
    }

    private String buildLaunchUrl()
    {
        // Each value is read from Preferences with a default ("-1" for the user id, empty for the
        // rest) and then URL-encoded, so a name "a b" is sent as a+b.
        String myUrl = "https://dashboard.partner.example/signin.html?userID=" + encodeParam(Preferences.getInstance(getActivity()).getUserId("-1")) + "&firstName=" +
                encodeParam(Preferences.getInstance(getActivity()).getFirstName("")) + "&lastName=" + encodeParam(Preferences.getInstance(getActivity()).getLastName("")) + "&email=" +
                encodeParam(Preferences.getInstance(getActivity()).getEmail(""));

        return myUrl;
    }

    // url-encodes a query parameter value
    private static String encodeParam(String value)
    {
        // A null value becomes the literal text null in the query rather than an empty parameter.
        if (value == null)
            return "null";
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the value would go out unencoded.
            return value;
        }
    }

    final void showNoInternetDialog()
    {
        // Uses the platform's yes and no strings as buttons; NoInternetCallback receives the
        // choice.
        PopUpDialog popUpDialog = new PopUpDialog(getActivity(), new NoInternetCallback(this), R.string.no_internet_message, android.R.string.yes, android.R.string.no);
        popUpDialog.show();
    }

    /**
     * Returns true when it used up a step of the page history, and false when the history is
     * exhausted so the caller handles back itself.
     */
    public boolean goBackInWebView()
    {
        // go back if the web view can
        if (webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return false;
    }

    /**
     * This is for retrieving the path of the file selected by the user
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 is processed; any other result reaches just the superclass.
        if (requestCode == 1000) {
            Uri selectedPhotoUri = null;
            if (resultCode == Activity.RESULT_OK) {
                selectedPhotoUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME};
                String filePath = "";
                String fileName = "";

                // get file path
                filePath = selectedPhotoUri.getPath();

                // Every upload in this method goes to the URL returned by
                // WebAppInterface.getConnectionUrl.
                String uploadUrl = WebAppInterface.getConnectionUrl();


                // query the selected url to get file path and display name
                Cursor cursor = getActivity().getContentResolver().query(selectedPhotoUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    // get file path and display name; a provider without a row or a column leaves them empty
                    boolean found = cursor.moveToFirst();

                    // getColumnIndex returns -1 for a column the provider lacks, and the ternaries
                    // turn that, or a missing row, into an empty string.
                    int pathColumn = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = found && pathColumn >= 0 ? cursor.getString(pathColumn) : "";
                    int nameColumn = cursor.getColumnIndex(filePathColumn[1]);
                    fileName = found && nameColumn >= 0 ? cursor.getString(nameColumn) : "";

                    // done with cursor
                    cursor.close();

                    // A usable path is uploaded directly or after a download. Without one,
                    // ImageShare copies the URI content into the cache under a temp_raffle_ name
                    // prefix, with this fragment passed as callback.
                    if (!AppUtils.isNullOrBlank(filePath)) {
                        // got file path, try uploading the file to the server

                        // get file from the local path
                        File file = new File(filePath);
                        // A path that exists on disk is uploaded with this fragment as the
                        // UploadCallback.
                        if (file.exists()) {
                            // upload the file
                            FileUploader.upload(uploadUrl, file, this);
                        }
                        else {
                            // file is remote; download it before uploading
                            if (filePath.startsWith("http") || filePath.startsWith("https")) {
                                // A missing file whose path starts with http goes to DownloadTask
                                // on the handler; any other missing path leads to no upload.
                                handler.removeCallbacks(null);
                                handler.post(new DownloadTask(this, filePath));
                            }
                        }
                    }
                    else {
                        ImageShare.copyToCache(selectedPhotoUri, getActivity(), "temp_raffle_" + fileName, this);
                    }
                }
                else {
                    // file could be uploaded as a file from another manager
                    // in this case we try to fetch the file and process from
                    // the local path
                    filePath = selectedPhotoUri.getPath();
                    // Without a cursor, only the URI's own path is tried, and a missing file leads
                    // to no upload.
                    File file = new File(filePath);
                    if (file.exists()) {
                        // file exists, upload it
                        FileUploader.upload(uploadUrl, file, this);
                    }
                }
            }
        }
    }

    final void notifyFileSelected(String idOrMessage, boolean success, String fileName)
    {
        // Calls the page's fileSelected with two escaped strings and a bare true or false, so a
        // name such as o'neil.png arrives as o\'neil.png; a null string ends up as the quoted text
        // null.
        webView.loadUrl("javascript:fileSelected('" + escapeJs(idOrMessage) + "', " + success + ", '" + escapeJs(fileName) + "')");
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value)
    {
        if (value == null)
            return null;
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before a quote would be doubled too, and the quote would end the string.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void sendDateToPage(String date)
    {
        // onDateSelected passes the date already formatted as month/day/year.
        webView.loadUrl("javascript:setDate('" + date + "')");
    }

    @Override
    public void onUploadResult(String statusCode)
    {
    }

    /**
     * Uploads the captured image file if it exists
     */
    @Override
    public void onImageCaptured(Bitmap capturedBitmap, String capturedPath)
    {
        File file = new File(capturedPath);
        if (file.exists())
            FileUploader.upload(WebAppInterface.getConnectionUrl(), file, this);
    }


    @Override
    public void onParamsReady(Hashtable<String, String> params)
    {
        // The params go to FormUploadTask through the handler, so the upload starts from the
        // handler's looper instead of inside this callback.
        handler.post(new FormUploadTask(this, params));
    }

    @Override
    public void onDateSelected(long millis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Zero-padded month, day and four-digit year, read in the device's default time zone:
        // month 3 and day 5 print as 03/05 followed by the year.
        String date = String.format("%tm/%td/%tY", calendar, calendar, calendar);

        sendDateToPage(date);
    }
}
