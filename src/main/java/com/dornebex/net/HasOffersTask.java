/*
 * Carries one HasOffersClient request through an AsyncTask. A loading dialog that cannot be
 * cancelled may be shown in onPreExecute, the HTTP call and parsing run on a background thread,
 * and then the dialog is dismissed and the result delivered to the client on the UI thread. Its
 * arguments are the form pairs, then an optional COPPA message and flag.
 */
package com.dornebex.net;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

class HasOffersTask extends AsyncTask<Object, Void, ResponseStatus> {
    private boolean showProgress = false;
    final HasOffersClient client;
    private String url;
    private com.dornebex.ui.dialog.LoadingDialog progressDialog;

    public HasOffersTask(HasOffersClient client, String url, boolean showProgress) {
        super();
        this.client = client;
        this.url = url;
        this.showProgress = showProgress;

        if (showProgress) {
            progressDialog = new com.dornebex.ui.dialog.LoadingDialog(client.context);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            if (showProgress) {
                // Any exception while showing the dialog is logged instead of stopping the
                // request.
                progressDialog.show();
            }
        } catch (Exception e) {
            com.dornebex.utils.Logger.error(client.logTag, "" + e.getMessage());
        }
    }

    protected ResponseStatus doRequest(Object... params) {
        // params[0] must be present. coppaMsg defaults to an empty string and isCOPPA to false
        // when only the list is passed, as the search request does.
        List<NameValuePair> nameValuePair = (List<NameValuePair>) params[0];
        String coppaMsg = params.length > 1 ? (String) params[1] : "";
        boolean isCOPPA = params.length > 2 ? (boolean)params[2] : false;

        String jsonResponse = client.sendRequest(url, nameValuePair);

        // Replies carrying the prefix sendRequest gives to failures are not parsed and become
        // NETWORK_ERROR.
        if (jsonResponse.startsWith("Network Error")) {
            return ResponseStatus.NETWORK_ERROR;
        }

        return client.processResponse(jsonResponse, coppaMsg, isCOPPA);
    }

    @Override
    protected ResponseStatus doInBackground(Object... params) {
        return doRequest(params);
    }

    protected void handleResult(ResponseStatus result) {
        super.onPostExecute(result);

        try {
            if (progressDialog != null && showProgress && client.context != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            com.dornebex.utils.Logger.error(client.logTag, "" + e.getMessage());
        }

        // RESPONSE_FAILURE is delivered with parsed data just like success, NETWORK_ERROR receives
        // the no-internet message, and every other status goes to deliverError.
        switch (result) {
            case RESPONSE_SUCCESS:
            case RESPONSE_FAILURE:
                client.deliverOffers(result);
                break;
            case NETWORK_ERROR:
                client.deliverNoInternet(result);
                break;
            default:
                client.deliverError(result);
                break;
        }
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        handleResult(result);
    }
}
