/*
 * Builds HasOffers API GET URLs for an offer search or a tracking-link request, runs them through
 * HasOffersTask, parses the JSON reply with OfferParser and passes the outcome to a
 * ModelListCallback. Each public request method sets httpMethod and offerAction, adds its
 * parameters to the shared queryParams map, appends the encoded query string to the base or dev
 * URL and starts a task. The task calls sendRequest and processResponse on a background thread,
 * then deliverOffers, deliverError or deliverNoInternet on the UI thread. offerAction and
 * responseData are read back at those later steps, so they describe whichever request was started
 * most recently on this client.
 */
package com.dornebex.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.dornebex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class HasOffersClient {
    /**
     * Also used by HasOffersTask as the tag for its log entries.
     */
    final String logTag = getClass().getSimpleName();

    Context context;
    private com.dornebex.net.callback.ModelListCallback listener;
    /**
     * Read again when the reply is parsed and delivered, so starting a second request before the
     * first ends changes how the first is parsed and which callback gets it.
     */
    private HasOffersEndpoint offerAction;
    /**
     * Read by sendRequest on the background thread; both request methods here set GET.
     */
    RequestMethod httpMethod;
    /**
     * Never cleared, so keys put by an earlier request on this client stay in every later URL;
     * putting the same key again replaces its value.
     */
    private HashMap<String, String> queryParams;

    /**
     * Written by the parse methods on the background thread and read by the deliver methods on the
     * UI thread; null until a parse stores a map.
     */
    private HashMap<String, Object> responseData;

    public HasOffersClient(Context context, com.dornebex.net.callback.ModelListCallback listener) {
        this.context = context;
        this.listener = listener;
        queryParams = new HashMap<String, String>();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void fetchOffers(String profile, boolean isIncent, int skip, boolean showProgress) {
        // Uses no test offers and sorts newest modified first. The empty status only matters for
        // test searches, so this search filters on active offers with the default page size.
        executeOfferSearch(profile, isIncent, false, "sort[Offer.modified]", "", "desc", skip, showProgress, false, -1);
    }

    /**
     * Passes isTest, status and the sort key and order through.
     */
    public void fetchFilteredOffers(String profile, boolean isIncent, boolean isTest, String sortby, String status, String order, int skip, boolean showProgress) {
        executeOfferSearch(profile, isIncent, isTest, sortby, status, order, skip, showProgress, false, -1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeOfferSearch(String profile, boolean isIncent, boolean isTest, String sortby, String status, String order, int skip, boolean showProgress, boolean includeTags, int max) {
        String url = ApiEndpoints.BASE_URL + ApiEndpoints.HASOFFERS_PATH;

        if(com.dornebex.utils.Preferences.isDevServerEnabled(this.context))
            url = ApiEndpoints.DEV_BASE_URL + ApiEndpoints.HASOFFERS_PATH;

        httpMethod = RequestMethod.GET;
        offerAction = HasOffersEndpoint.HASOFFERS_FIND;

        // Sent empty; sendRequest reads the pairs only for POST, so these GET requests carry
        // everything in the URL.
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        queryParams.put("Format", "json");
        queryParams.put("Service", "HasOffers");
        queryParams.put("Target", "Offer");
        queryParams.put("Version", "2");
        queryParams.put("contain[]", "Thumbnail,Country,OfferCategory,Advertiser");

        String offerCategory = "Android-NonIncent,Mobile-NonIncent";

        // On an Amazon device isTest is ignored and isIncent alone picks the category. Elsewhere
        // isTest outranks isIncent, and the non-incent default stays when both are false.
        if (com.dornebex.utils.AppUtils.isAmazonDevice()) {
            if (isIncent) {
                offerCategory = "Amazon-Incent,Mobile-Incent";
            } else {
                offerCategory = "Amazon-NonIncent,Mobile-NonIncent";
            }
        } else {
            if(isTest) {
                offerCategory = "All-TestOffers";
            } else {
                if (isIncent) {
                    offerCategory = "Android-Incent,Mobile-Incent";
                }
            }
        }

        queryParams.put("filters[OfferCategory.name][]", offerCategory);
        queryParams.put("Method", "findAll");
        queryParams.put("NetworkId", "rewardhub");

        String currentCountry = com.dornebex.AppSession.getInstance().getCountryCode();

        // A GB code is sent as UK and then paired with AF, so GB yields "UK,AF". buildQueryString
        // splits that into two repeated filter entries.
        if(currentCountry.compareToIgnoreCase("GB") == 0) {
            currentCountry = "UK";
        }
        queryParams.put("filters[Country.code][]", "" + currentCountry + "," + "AF");

        // A max of -1 means the default page size of 25; any other value is sent as given.
        if(max == -1) {
            queryParams.put("limit", "25");
        } else {
            queryParams.put("limit", String.valueOf(max));
        }

        // skip is sent as the page number, not as an item offset.
        queryParams.put("page", String.valueOf(skip));

        // The sort key arrives as the full parameter name, for example sort[Offer.modified], with
        // the order as its value.
        queryParams.put(sortby, order);

        // Test searches map "default" to active and pending, "all" to four statuses and an empty
        // status to active; any other text is sent unchanged. Non-test searches are always limited
        // to active offers.
        if(isTest) {
            if(status.compareToIgnoreCase("default") == 0) {
                status = "active,pending";
            } else if(status.compareToIgnoreCase("all") == 0) {
                status = "active,pending,paused,deleted";
            } else if(status.compareToIgnoreCase("") == 0) {
                status = "active";
            }
            queryParams.put("filters[Offer.status][]", status);
        } else {
            queryParams.put("filters[Offer.status][]", "active");
        }

        // The query string is appended directly after the path; no separator is added here.
        url += buildQueryString();

        // From Honeycomb on, the thread-pool executor lets several tasks run at the same time
        // instead of one after another.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new HasOffersTask(this, url, showProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nameValuePair);
        } else {
            new HasOffersTask(this, url, showProgress).execute(nameValuePair);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void generateTrackingLink(String offerType, int offerID, String coppaMsg, boolean isCOPPA) {
        String url = ApiEndpoints.BASE_URL + ApiEndpoints.HASOFFERS_PATH;

        if(com.dornebex.utils.Preferences.isDevServerEnabled(this.context))
            url = ApiEndpoints.DEV_BASE_URL + ApiEndpoints.HASOFFERS_PATH;

        httpMethod = RequestMethod.GET;

        // This action routes the reply to parseTrackingResponse and the result to onModelLoaded.
        offerAction = HasOffersEndpoint.HASOFFERS_TRACKING;

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        queryParams.put("Service", "HasOffers");
        queryParams.put("Target", "Offer");
        queryParams.put("Version", "2");
        queryParams.put("affiliate_id", "2");

        queryParams.put("Method", "generateTrackingLink");
        queryParams.put("NetworkId", "rewardhub");
        queryParams.put("offer_id", String.valueOf(offerID));

        url += buildQueryString();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The COPPA message and flag travel as task arguments 1 and 2 and reach
            // parseTrackingResponse; this request always shows the loading dialog.
            new HasOffersTask(this, url, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nameValuePair, coppaMsg, isCOPPA);
        } else {
            new HasOffersTask(this, url, true).execute(nameValuePair, coppaMsg, isCOPPA);
        }
    }

    /**
     * Values are percent-encoded with Uri.encode, but keys are not. Because queryParams is a
     * HashMap, the order of the pairs is not fixed. An empty or null map yields an empty string.
     */
    private String buildQueryString() {
        String completeQueryString = "";

        if (queryParams != null && queryParams.size() > 0) {
            StringBuilder builderQueryParam = new StringBuilder();

            for (String key : queryParams.keySet()) {
                String val = queryParams.get(key);
                // comma-separated values become one key=value pair per item
                if (!com.dornebex.utils.AppUtils.isNullOrBlank(val) && val.contains(",")) {
                    // For example "UK,AF" becomes
                    // filters[Country.code][]=UK&filters[Country.code][]=AF; an empty item between
                    // two commas becomes a key with an empty value.
                    for(String inval : val.split(",")) {
                        if(!com.dornebex.utils.AppUtils.isNullOrBlank(inval)) {
                            inval = Uri.encode(inval);
                        } else {
                            inval = "";
                        }

                        builderQueryParam.append(key + "=" + inval);
                        builderQueryParam.append("&");
                    }
                } else {
                    if (queryParams.get(key) != null) {
                        val = Uri.encode(queryParams.get(key));
                    } else {
                        val = "";
                    }

                    builderQueryParam.append(key + "=" + val);
                    builderQueryParam.append("&");
                }
            }
            completeQueryString = builderQueryParam.toString().trim();
            // The loop always leaves one trailing ampersand, which is cut here; this branch only
            // runs for a non-empty map, so one is always present.
            int lastIndex = completeQueryString.lastIndexOf("&");

            completeQueryString = completeQueryString.substring(0, lastIndex);
        }

        return completeQueryString;
    }

    /**
     * Returns the body of a 200 reply with every line ending in a newline, and an empty string for
     * any other status. When anything throws, it returns "Network Error" followed by the exception
     * message; callers tell these cases apart by that prefix.
     */
    final String sendRequest(String url, List<NameValuePair> nameValuePair) {

        String err = "";

        try {
            HttpResponse response = null;

            BasicHttpParams params = new BasicHttpParams();
            // Allows 10 seconds to connect and 60 seconds between reads.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 60000);

            HttpClient client = new DefaultHttpClient(params);

            switch (httpMethod) {
                case POST:
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                    response = client.execute(httpPost);
                    break;

                case GET:
                    HttpGet get = new HttpGet(url);
                    get.setURI(new URI(url));
                    response = client.execute(get);
                    break;
                // With no case matched, response stays null and the status check throws, which the
                // last catch turns into a Network Error string.
                default:break;
            }
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity result = response.getEntity();
                InputStream is = result.getContent();

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();

                return sb.toString();
            }
        } catch (ClientProtocolException cpe) {
            err = "Network Error" + cpe.getMessage();
            com.dornebex.utils.Logger.error(logTag, err);
        } catch (SocketTimeoutException ste) {
            err ="Network Error" + ste.getMessage();
            com.dornebex.utils.Logger.error(logTag, err);
        } catch (ConnectTimeoutException cte) {
            err =  "Network Error" + cte.getMessage();
            com.dornebex.utils.Logger.error(logTag, err);
        }catch (IOException ioe) {
            err = "Network Error"  + ioe.getMessage();
            com.dornebex.utils.Logger.error(logTag, err);
        } catch (Exception ioe) {
            err = "Network Error"  + ioe.getMessage();
            com.dornebex.utils.Logger.error(logTag, err);
        }
        return err;
    }

    /**
     * Reached for RESPONSE_SUCCESS and RESPONSE_FAILURE. For a search it reads the error text,
     * offer list, page count and page number, using an empty string or -1 where a key is absent.
     * For tracking, the "offers" entry holds an AffiliateTracker.
     */
    void deliverOffers(ResponseStatus status) {

        String errMsg;
        List offers = null;

        switch (offerAction) {
            case HASOFFERS_FIND:
                errMsg = responseData.get("errorMsg") != null ? responseData.get("errorMsg").toString() : "";
                offers = responseData.get("offers") != null ? (List)responseData.get("offers") : null;
                int maxPage = responseData.get("offerPageCount") != null ? (int)responseData.get("offerPageCount") : -1;
                int pageNo = responseData.get("pageNo") != null ? (int)responseData.get("pageNo") : -1;
                listener.onListLoaded(status, errMsg, offers, maxPage, pageNo);
                break;

            case HASOFFERS_TRACKING:
                errMsg = responseData.get("errorMsg") != null ? responseData.get("errorMsg").toString() : "";

                com.dornebex.models.AffiliateTracker tracker = responseData.get("offers") != null ? (com.dornebex.models.AffiliateTracker)responseData.get("offers") : null;

                listener.onModelLoaded(status, errMsg, tracker);
                break;
        }
    }

    /**
     * Used for parser and general failures, where responseData may be null or still hold an
     * earlier request's map; no data and page values of -1 are passed on.
     */
    final void deliverError(ResponseStatus status) {
        String errMsg;

        switch (offerAction) {
            case HASOFFERS_FIND:
                errMsg = responseData != null && responseData.get("errorMsg") != null ? responseData.get("errorMsg").toString() : "";
                listener.onListLoaded(status, errMsg, null, -1, -1);
                break;

            case HASOFFERS_TRACKING:
                errMsg = responseData != null && responseData.get("errorMsg") != null ? responseData.get("errorMsg").toString() : "";

                listener.onModelLoaded(status, errMsg, null);
                break;
        }
    }

    /**
     * The message comes from the no_internet_message string resource, not from any reply.
     */
    final void deliverNoInternet(ResponseStatus status) {
        switch (offerAction) {
            case HASOFFERS_FIND:
                listener.onListLoaded(status, context.getString(R.string.no_internet_message), null, -1, -1);
                break;

            case HASOFFERS_TRACKING:
                listener.onModelLoaded(status, context.getString(R.string.no_internet_message), null);
                break;
        }
    }

    /**
     * Chooses the parser by offerAction, which the same request method set before starting the
     * task.
     */
    final ResponseStatus processResponse(String responseJSON, String coppaMsg, boolean isCOPPA) {
        ResponseStatus response = null;
        switch (offerAction) {
            case HASOFFERS_FIND:
                response = parseOffersResponse(responseJSON);
                break;
            case HASOFFERS_TRACKING:
                response = parseTrackingResponse(responseJSON, coppaMsg, isCOPPA);
                break;
        }
        return response;
    }

    /**
     * A true isCOPPA is passed to parseOffer as "0" and false as "1", together with the message.
     */
    private ResponseStatus parseTrackingResponse(String responseJSON, String coppaMsg, boolean isCOPPA) {
        ResponseStatus status = ResponseStatus.GENERAL_FAILURE;

        try {
            com.dornebex.parser.OfferParser parser = new com.dornebex.parser.OfferParser(responseJSON, context);
            responseData = parser.parseOffer(isCOPPA ? "0" : "1", coppaMsg);

            // Success needs both status and httpStatus to parse as integers other than -1; for
            // example status 200 with httpStatus -1 gives RESPONSE_FAILURE. A missing or
            // non-numeric entry throws and gives PARSER_FAILURE.
            if(responseData != null && responseData.size() > 0) {
                int statusCode = Integer.parseInt(responseData.get("status").toString());
                int httpStatusCode = Integer.parseInt(responseData.get("httpStatus").toString());

                if(statusCode != -1 && httpStatusCode != -1) {
                    status = ResponseStatus.RESPONSE_SUCCESS;
                } else {
                    status = ResponseStatus.RESPONSE_FAILURE;
                }
            } else {
                status = ResponseStatus.RESPONSE_FAILURE;
            }
        } catch (Exception e) {
            status = ResponseStatus.PARSER_FAILURE;
            com.dornebex.utils.Logger.error(logTag, "" + e.getMessage());
        }

        return status;
    }

    /**
     * Same status rules as the tracking parse, applied to the map from parseOffers.
     */
    private ResponseStatus parseOffersResponse(String responseJSON) {
        ResponseStatus status = ResponseStatus.GENERAL_FAILURE;

        try {
            com.dornebex.parser.OfferParser parser = new com.dornebex.parser.OfferParser(responseJSON, context);
            responseData = parser.parseOffers();

            if(responseData != null && responseData.size() > 0) {
                int statusCode = Integer.parseInt(responseData.get("status").toString());
                int httpStatusCode = Integer.parseInt(responseData.get("httpStatus").toString());

                if(statusCode != -1 && httpStatusCode != -1) {
                    status = ResponseStatus.RESPONSE_SUCCESS;
                } else {
                    status = ResponseStatus.RESPONSE_FAILURE;
                }
            } else {
                status = ResponseStatus.RESPONSE_FAILURE;
            }
        } catch (Exception e) {
            status = ResponseStatus.PARSER_FAILURE;
            com.dornebex.utils.Logger.error(logTag, "" + e.getMessage());
        }

        return status;
    }
}
