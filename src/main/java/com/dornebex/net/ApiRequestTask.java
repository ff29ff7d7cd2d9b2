/*
 * Runs one request through a PromoClient on a background thread and hands the resulting status
 * back to that client. The constructor can create a loading dialog on the client's activity that
 * cannot be cancelled. onPreExecute shows the dialog unless the activity is finishing.
 * doInBackground sends the form pairs and parses the reply. onPostExecute dismisses the dialog and
 * picks a notify method on the client by status.
 */
package com.dornebex.net;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

class ApiRequestTask extends AsyncTask<Object, Void, ResponseStatus> {

    private boolean showProgress = true;
    final PromoClient client;
    private String url = "";
    private com.dornebex.ui.dialog.LoadingDialog progressDialog;

    public ApiRequestTask(PromoClient client, boolean showProgress, String url) {
        super();
        this.client = client;
        this.showProgress = showProgress;
        this.url = url;
        if (showProgress) {
            progressDialog = new com.dornebex.ui.dialog.LoadingDialog(client.activity);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (showProgress && !client.activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            com.dornebex.utils.Logger.error(client.logTag, "" + e.getMessage());
        }
    }

    protected ResponseStatus doRequest(Object... params) {
        List<NameValuePair> nameValuePair = null;

        if(params != null && params.length > 0) {
            // The first argument, when given, must be a List of NameValuePair; with no arguments
            // the client receives null.
            nameValuePair = (List<NameValuePair>) params[0];
        }

        String jsonResponse = client.sendRequest(url, nameValuePair);

        // sendRequest marks every thrown failure with this prefix, so such replies skip parsing
        // entirely.
        if (jsonResponse.startsWith("Network Error")) {
            return ResponseStatus.NETWORK_ERROR;
        }

        return client.parseResponse(jsonResponse);
    }

    @Override
    protected ResponseStatus doInBackground(Object... params) {
        return doRequest(params);
    }

    protected void handleResult(ResponseStatus result) {
        super.onPostExecute(result);

        try {
            // Dismissed also while the activity finishes, so its window does not leak.
            if (progressDialog != null && showProgress && client.activity != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // dismissal failures are ignored
        }

        // RESPONSE_FAILURE goes to notifySuccess together with success, so the client still sees
        // the parsed result; every status other than these three goes to notifyFailure.
        switch (result) {
            case RESPONSE_SUCCESS:
            case RESPONSE_FAILURE:
                client.notifySuccess(result);
                break;
            case NETWORK_ERROR:
                client.notifyNoInternet(result);
                break;
            default:
                client.notifyFailure(result);
                break;
        }
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        handleResult(result);
    }
}
