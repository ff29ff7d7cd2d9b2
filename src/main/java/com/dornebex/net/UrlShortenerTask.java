/*
 * Sends the long URL as a form field named url to the shorten endpoint on a background thread and
 * turns the JSON reply into a ResponseStatus. The constructor builds the optional dialog and
 * onPreExecute shows it. doInBackground fills the shortUrl and message fields. onPostExecute,
 * which runs after it on the UI thread, dismisses the dialog and reads those fields to pick the
 * callback and its text.
 */
package com.dornebex.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.dornebex.R;
import com.dornebex.net.callback.ResponseCallback;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shortens a long URL (the signed claim URL) through the server. The short URL goes to
 * callback.onResponse; a failure's message and status go to callback.onResponseWithStatus.
 */
public class UrlShortenerTask extends AsyncTask<Void, Void, ResponseStatus> {

    private final String logTag = getClass().getSimpleName();

    private boolean showProgress;
    private String longUrl;
    private Activity activity;
    private ResponseCallback callback;
    private LoadingDialog progressDialog;

    /**
     * Both start as "", so a status returned before any parse, such as NETWORK_ERROR, leaves them
     * empty.
     */
    private String shortUrl = "";
    private String message = "";

    public UrlShortenerTask(boolean showProgress, String longUrl, Activity activity, ResponseCallback callback) {
        this.showProgress = showProgress;
        this.longUrl = longUrl;
        this.activity = activity;
        this.callback = callback;
        if (showProgress) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            // progressDialog exists only when showProgress is true, so that check also keeps it
            // from being null here; a finishing activity is skipped.
            if (showProgress && !activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Logger.error(logTag, "" + e.getMessage());
        }
    }

    /**
     * Posts url and reads {"Status":"Success","ShortURL":…}, or "Message" on failure.
     */
    @Override
    protected ResponseStatus doInBackground(Void... params) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("url", longUrl));
        String body = new PromoClient(activity).sendRequest(ApiEndpoints.getUrl(activity, ApiEndpoints.SHORTEN_PATH), form);

        if (body.startsWith("Network Error")) {
            return ResponseStatus.NETWORK_ERROR;
        }
        try {
            JSONObject root = new JSONObject(body);
            message = PromoClient.str(root, "Message");
            // The comparison ignores case, so "success" or "SUCCESS" also counts. message is read
            // first so that a failure reply still carries the server's text.
            if (PromoClient.str(root, "Status").compareToIgnoreCase("Success") == 0) {
                shortUrl = PromoClient.str(root, "ShortURL");
                return ResponseStatus.RESPONSE_SUCCESS;
            }
            return ResponseStatus.RESPONSE_FAILURE;
        } catch (Exception e) {
            Logger.error(logTag, "" + e.getMessage());
        }
        return ResponseStatus.PARSER_FAILURE;
    }

    @Override
    protected void onPostExecute(ResponseStatus status) {
        try {
            if (progressDialog != null && showProgress && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // dismissal failures are ignored
        }

        if (status == ResponseStatus.RESPONSE_SUCCESS) {
            callback.onResponse(shortUrl);
        } else if (status == ResponseStatus.NETWORK_ERROR) {
            callback.onResponseWithStatus(activity.getString(R.string.no_internet_message), status);
        } else {
            // RESPONSE_FAILURE and PARSER_FAILURE both land here; a message of "  " trims to
            // length 0 and is replaced by the default error text.
            callback.onResponseWithStatus(message.trim().length() > 0 ? message : activity.getString(R.string.deafult_error_msg), status);
        }
    }
}
