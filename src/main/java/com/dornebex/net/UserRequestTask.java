/*
 * Performs one account request for a UserRequest and reports the result on the UI thread. The
 * constructor builds the optional dialog and onPreExecute shows it. doInBackground calls
 * performRequest, which fetches the body with executeRequest and hands it to
 * owner.parseStatusFromPayload, so owner.responseData is written on the worker thread.
 * onPostExecute then runs handleResult, which dismisses the dialog and picks a notify method by
 * status; each notify method picks the callback method by owner.requestType. The owner's
 * requestType and httpMethod must be set before execute.
 */
package com.dornebex.net;

import android.os.AsyncTask;

import com.dornebex.R;
import com.dornebex.models.RaffleDetails;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs one HTTP request for its UserRequest owner off the main thread. It optionally shows a
 * loading dialog, maps the reply to a ResponseStatus and reports it to owner.callback according to
 * owner.requestType.
 */
class UserRequestTask extends AsyncTask<Object, Void, Object> {

    /**
     * Shared with the caller: the task reads the owner's activity, tag, callback, requestType and
     * httpMethod, and the parse writes its responseData.
     */
    final UserRequest owner;
    /**
     * These initial values are always replaced by the constructor.
     */
    private boolean showProgress = true;
    private String url = ""; // request URL

    private LoadingDialog progressDialog;

    public UserRequestTask(UserRequest owner, boolean showProgress, String url) {
        this.owner = owner;
        this.showProgress = showProgress;
        this.url = url;
        // The dialog exists only when showProgress is true, so progressDialog stays null otherwise
        // and every use checks for that.
        if (showProgress) {
            progressDialog = new LoadingDialog(owner.activity);
            // Not cancelable, so the user cannot dismiss it while the request is still running.
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Showing a dialog on a finishing activity can throw, so that case is skipped and any
            // other error is only logged.
            if (showProgress && !owner.activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Logger.logError(owner.tag, "" + e.getMessage());
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The result type is Object, but the value returned is always the ResponseStatus from
        // performRequest.
        return performRequest(params);
    }

    /**
     * If params[0] is present it must be the List<NameValuePair> of form fields, or the unchecked
     * cast fails. No params means a null list.
     */
    protected ResponseStatus performRequest(final Object... params) {
        List<NameValuePair> paramList = (params != null && params.length > 0)
                ? (List<NameValuePair>) params[0]
                : null;

        // With no params the null list still reaches executeRequest, which uses it only for POST.
        String resultPayload = executeRequest(url, paramList);
        // executeRequest reports transport failures only through this prefix. Any other result,
        // including "" for a non-200 reply, goes to the owner's parser.
        if (resultPayload.startsWith("Network Error")) {
            return ResponseStatus.NETWORK_ERROR;
        }
        return owner.parseStatusFromPayload(resultPayload);
    }

    @Override
    protected void onPostExecute(Object data) {
        // doInBackground always returns performRequest's ResponseStatus, so this cast holds.
        handleResult((ResponseStatus) data);
    }

    /**
     * Takes a typed status. When reached through onPostExecute it runs on the UI thread, after
     * doInBackground has finished writing owner.responseData.
     */
    protected void handleResult(ResponseStatus status) {
        super.onPostExecute(status);
        // Dismiss errors are swallowed so that the callback below still runs.
        try {
            if (null != progressDialog && showProgress) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // With a null callback, as from WebServiceClient(Activity), the dialog is still dismissed
        // but nothing is reported.
        if (null != owner.callback) {
            // This task only produces NETWORK_ERROR, RESPONSE_SUCCESS, RESPONSE_FAILURE and
            // PARSER_FAILURE, so in practice default handles PARSER_FAILURE.
            switch (status) {
                // RESPONSE_FAILURE goes through notifySuccess because the server did answer. Its
                // message and user model are read from owner.responseData.
                case RESPONSE_SUCCESS:
                case RESPONSE_FAILURE:
                    notifySuccess(status);
                    break;
                case NETWORK_ERROR:
                    notifyNetworkError(status);
                    break;
                default:
                    notifyFailure(status);
                    break;
            }
        }
    }

    // HTTP REQUEST METHODS...

    private String executeRequest(String url, List<NameValuePair> params) {

        // Stays "" when the status code is not 200. The body is not read in that case.
        String result = "";
        // Every Exception is caught below and reported as a result starting with "Network Error",
        // so no Exception leaves this method.
        try {
            HttpParams myParameters = new BasicHttpParams();
            // Connect timeout is 10 000 ms (10 s). Read timeout is 60 000 ms (60 s).
            HttpConnectionParams.setConnectionTimeout(myParameters, 10000);
            HttpConnectionParams.setSoTimeout(myParameters, 60000);
            // A fresh client is built per call, so no connection or cookie state is shared between
            // requests.
            HttpClient httpclient = new DefaultHttpClient(myParameters);
            HttpResponse response = null;
            // WebServiceClient always sets POST. GET sends only the URL and ignores the form
            // fields.
            switch (owner.httpMethod) {
                case POST:
                    HttpPost httppost = new HttpPost(url);
                    // Form fields are URL-encoded as UTF-8.
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    // execute blocks this worker thread until a response arrives or one of the
                    // timeouts set above fires.
                    response = httpclient.execute(httppost);
                    break;
                case GET:
                    HttpGet httpget = new HttpGet(url);
                    // A malformed url throws here or in the HttpGet constructor, and the generic
                    // catch turns it into a network error.
                    httpget.setURI(new URI(url));
                    response = httpclient.execute(httpget);
                    break;
                default:
                    break;
            }
            // Only 200 reads the body. Any other code, such as 404 or 500, leaves result as "" and
            // sends that empty body to the parser rather than reporting a network error.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = response.getEntity().getContent();
                // The reader decodes with the platform default charset. Each line gets "\n", so
                // "a\r\nb" becomes "a\nb\n".
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inputStream.close();
                // An empty 200 body also yields "", the same as a non-200 reply, so the parser
                // receives the same input for both.
                result = sb.toString();
            }
        } catch (org.apache.http.client.ClientProtocolException e) {
            // All five branches build the same text. An e.getMessage() of null gives "Network
            // Errornull", which still matches the prefix test. The three specific catches must
            // stay ahead of IOException, which they extend, or the code will not compile.
            result = "Network Error" + e.getMessage();
            Logger.logError(owner.tag, result);
        } catch (SocketTimeoutException e) {
            result = "Network Error" + e.getMessage();
            Logger.logError(owner.tag, result);
        } catch (ConnectTimeoutException e) {
            result = "Network Error" + e.getMessage();
            Logger.logError(owner.tag, result);
        } catch (IOException e) {
            result = "Network Error" + e.getMessage();
            Logger.logError(owner.tag, result);
        } catch (Exception e) {
            result = "Network Error" + e.getMessage();
            Logger.logError(owner.tag, result);
        }
        return result;
    }

    // NOTIFY CALLBACKS...
    private void notifyNetworkError(ResponseStatus status) {
        // Sends the no_internet_message text with a null model and an empty title. Request types
        // not listed here get no callback.
        switch (owner.requestType) {
            // NETWORK_ERROR means no body was parsed, so owner.responseData is not read at all
            // here.
            case LOGIN:
                owner.callback.onLoginResult(status, null, "", owner.activity.getString(R.string.no_internet_message));
                break;
            case SIGN_UP:
                owner.callback.onSignUpResult(status, null, "", owner.activity.getString(R.string.no_internet_message));
                break;
            case UPDATE_DEMOGRAPHICS:
                owner.callback.onUpdateDemographicsResult(status, null, owner.activity.getString(R.string.no_internet_message));
                break;
            case GET_DEMOGRAPHICS:
                owner.callback.onGetDemographicsResult(status, null, owner.activity.getString(R.string.no_internet_message));
                break;
            default:
                break;
        }
    }

    /**
     * Each request type always maps to the same callback method in all three notify methods.
     * owner.responseData is read here without a null check.
     */
    private void notifySuccess(ResponseStatus status) {
        // RESPONSE_SUCCESS and RESPONSE_FAILURE come only from a "status" value read out of
        // owner.responseData, so the map is non-null whenever this runs.
        switch (owner.requestType) {
            case LOGIN: {
                // "message" is passed through toString, so a non-String value such as the Integer
                // 5 arrives as "5"; a missing key gives "".
                String message = owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                // A non-null "user_model" must be a RaffleDetails, or the cast throws.
                RaffleDetails user = owner.responseData.get("user_model") != null
                        ? (RaffleDetails) owner.responseData.get("user_model")
                        : null;
                // Only LOGIN forwards "error_title". SIGN_UP passes an empty title.
                String title = owner.responseData.get("error_title") != null
                        ? owner.responseData.get("error_title").toString()
                        : "";
                owner.callback.onLoginResult(status, user, title, message);
                break;
            }
            case SIGN_UP: {
                String message = owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                RaffleDetails user = owner.responseData.get("user_model") != null
                        ? (RaffleDetails) owner.responseData.get("user_model")
                        : null;
                owner.callback.onSignUpResult(status, user, "", message);
                break;
            }
            case UPDATE_DEMOGRAPHICS: {
                String message = owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                RaffleDetails user = owner.responseData.get("user_model") != null
                        ? (RaffleDetails) owner.responseData.get("user_model")
                        : null;
                // The demographics callbacks take no title, only status, model and message.
                owner.callback.onUpdateDemographicsResult(status, user, message);
                break;
            }
            case GET_DEMOGRAPHICS: {
                String message = owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                RaffleDetails user = owner.responseData.get("user_model") != null
                        ? (RaffleDetails) owner.responseData.get("user_model")
                        : null;
                owner.callback.onGetDemographicsResult(status, user, message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Model is always null here. The message falls back to "" when owner.responseData or its
     * "message" entry is missing.
     */
    private void notifyFailure(ResponseStatus status) {
        // The status here is PARSER_FAILURE. responseData is null if the parse threw before
        // assigning it or the parser returned null. Otherwise it holds a map whose status was not
        // an Integer 200 or -1, and that map's message is still forwarded.
        switch (owner.requestType) {
            case LOGIN: {
                String message = owner.responseData != null && owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                // On failure the title is always empty, LOGIN included, unlike in notifySuccess.
                owner.callback.onLoginResult(status, null, "", message);
                break;
            }
            case SIGN_UP: {
                String message = owner.responseData != null && owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                owner.callback.onSignUpResult(status, null, "", message);
                break;
            }
            case UPDATE_DEMOGRAPHICS: {
                String message = owner.responseData != null && owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                owner.callback.onUpdateDemographicsResult(status, null, message);
                break;
            }
            case GET_DEMOGRAPHICS: {
                String message = owner.responseData != null && owner.responseData.get("message") != null
                        ? owner.responseData.get("message").toString()
                        : "";
                owner.callback.onGetDemographicsResult(status, null, message);
                break;
            }
            default:
                break;
        }
    }
}
