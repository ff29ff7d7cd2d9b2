/*
 * Carries one request from start to callback. A public method builds the form (always the stored
 * user id and access key, plus its own fields), records the request type and hands the path to an
 * ApiRequestTask on the thread pool. On the background thread, parseResponse fills responseData
 * and maps its status. The notify methods then run on the UI thread, and deliver casts the
 * activity to the callback interface that the type needs and passes it the parsed models.
 * requestType and responseData are shared across both threads, so an instance serves one request
 * at a time. PromoApi overrides parse and deliver for the history pages.
 */
package com.dornebex.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dornebex.R;
import com.dornebex.models.FriendModel;
import com.dornebex.models.Promotion;
import com.dornebex.models.PromotionsModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.net.callback.FriendCallback;
import com.dornebex.net.callback.FriendListCallback;
import com.dornebex.net.callback.ItemListCallback;
import com.dornebex.net.callback.MessageCallback;
import com.dornebex.net.callback.PromotionsCallback;
import com.dornebex.net.callback.RaffleCallback;
import com.dornebex.net.callback.RaffleListCallback;
import com.dornebex.net.callback.StatusCallback;
import com.dornebex.parser.FriendParser;
import com.dornebex.utils.Logger;
import com.dornebex.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The promotion, ticket and friend API. Each request runs on an ApiRequestTask and answers the
 * activity through the callback method its request type fixes (the activity implements it):
 * categories through ItemListCallback, promotion pages through PromotionsCallback (total item count
 * and page size), tickets through onRafflesLoaded and winner tickets through onWinnerRafflesLoaded, the
 * reward winner through StatusCallback, earned tickets through RaffleCallback, code redemption
 * through MessageCallback, following through onFriendsLoaded and followers through onFollowersLoaded,
 * user details through FriendCallback. One instance per request.
 */
public class PromoClient {
    /**
     * Uses the simple name of the runtime class, so logs from a PromoApi instance are tagged
     * PromoApi.
     */
    final String logTag = getClass().getSimpleName();

    /**
     * Used for preferences, URL building and strings, and cast in deliver to the callback
     * interface that the request type needs.
     */
    Activity activity;
    /**
     * start sets this before execute, and parse and deliver switch on it. A second start on the
     * same instance before the first request answers would change how the first is parsed and
     * delivered.
     */
    private PromotionRequestType requestType;

    /**
     * Filled by the parse on the background thread and read by the notify methods. It stays null
     * until a parse returns a map.
     */
    HashMap<String, Object> responseData;

    public PromoClient(Activity activity) {
        this.activity = activity;
    }

    public void fetchCategories(boolean showProgress) {
        start(PromotionRequestType.GET_CATEGORIES, ApiEndpoints.CATEGORIES_PATH, authParams(activity), showProgress);
    }

    /**
     * The first page of a category's live promotions. An empty category name asks for the
     * featured promotions.
     */
    public void fetchLivePromotions(String categoryName, boolean showProgress) {
        fetchPromotions(categoryName, showProgress, 0);
    }

    public void fetchPromotions(String categoryName, boolean showProgress, int page) {
        List<NameValuePair> params = authParams(activity);
        // Category is sent even when empty; an empty value is what asks for the featured
        // promotions.
        params.add(new BasicNameValuePair("Category", categoryName));
        params.add(new BasicNameValuePair("Page", String.valueOf(page)));
        start(PromotionRequestType.FETCH_LIVE_PROMOTIONS, ApiEndpoints.LIVE_PROMOTIONS_PATH, params, showProgress);
    }

    public void fetchExpiredPromotions(boolean showProgress) {
        // Starts at page 0, as fetchLivePromotions does.
        fetchExpiredPromotions(showProgress, 0);
    }

    public void fetchExpiredPromotions(boolean showProgress, int page) {
        List<NameValuePair> params = authParams(activity);
        params.add(new BasicNameValuePair("Page", String.valueOf(page)));
        start(PromotionRequestType.FETCH_EXPIRED_PROMOTIONS, ApiEndpoints.EXPIRED_PROMOTIONS_PATH, params, showProgress);
    }

    /**
     * The user's tickets for the promotion.
     */
    public void requestTickets(String promoId, boolean showProgress) {
        start(PromotionRequestType.GET_TICKET, ApiEndpoints.TICKETS_PATH, promotionParams(promoId), showProgress);
    }

    public void requestWinnerTickets(String promoId, boolean showProgress) {
        start(PromotionRequestType.GET_WINNER_TICKETS, ApiEndpoints.WINNER_TICKETS_PATH, promotionParams(promoId), showProgress);
    }

    public void requestRewardWinner(String promoId, boolean showProgress) {
        start(PromotionRequestType.GET_REWARD_WINNER, ApiEndpoints.CLAIM_REWARD_PATH, promotionParams(promoId), showProgress);
    }

    /**
     * Earns a ticket for sharing the promotion; shareMessage names the share target.
     */
    public void generateTicket(String shareMessage, String promoId) {
        // promotionParams gives UserID, JWAccessKey and PromotionID, and ShareMessage is appended
        // after them.
        List<NameValuePair> params = promotionParams(promoId);
        params.add(new BasicNameValuePair("ShareMessage", shareMessage));
        // Always shows progress. The earned ticket goes to RaffleCallback.onResult, which gets
        // null models if the answer has no Ticket.
        start(PromotionRequestType.EARN_FROM_SHARE, ApiEndpoints.EARN_SHARE_PATH, params, true);
    }

    /**
     * Earns a ticket with another user's invite code.
     */
    public void generateInvitedTicket(String promoId, String inviteCode) {
        List<NameValuePair> params = promotionParams(promoId);
        params.add(new BasicNameValuePair("InviteCode", inviteCode));
        // Parsed and delivered exactly as generateTicket is, since EARN_TICKETS and
        // EARN_FROM_SHARE share both branches.
        start(PromotionRequestType.EARN_TICKETS, ApiEndpoints.EARN_INVITE_PATH, params, true);
    }

    public void redeemRewardCode(String code) {
        List<NameValuePair> params = authParams(activity);
        params.add(new BasicNameValuePair("Code", code));
        // The answer carries only a status and a message, because parse stores no models for this
        // type.
        start(PromotionRequestType.EARN_FROM_REWARDCODE, ApiEndpoints.REDEEM_CODE_PATH, params, true);
    }

    /**
     * page is 1-based; a page holds 25 users.
     */
    public void getFollowing(boolean showProgress, int page) {
        // Friend answers go through FriendParser, and deliver passes no counts to
        // FriendListCallback, so the caller must track pages itself.
        start(PromotionRequestType.GET_FOLLOWING, ApiEndpoints.FOLLOWING_PATH, pageParams(page), showProgress);
    }

    public void getFollowers(boolean showProgress, int page) {
        // Uses the same form and parser as getFollowing; only the path and the callback method
        // differ.
        start(PromotionRequestType.GET_FOLLOWERS, ApiEndpoints.FOLLOWERS_PATH, pageParams(page), showProgress);
    }

    public void getUserDetails(String userId) {
        List<NameValuePair> params = authParams(activity);
        // FriendID names the user to look up, while the auth fields still identify the signed-in
        // user.
        params.add(new BasicNameValuePair("FriendID", userId));
        start(PromotionRequestType.GET_USER_DETAILS, ApiEndpoints.USER_DETAILS_PATH, params, true);
    }

    /**
     * The stored user id and access key that identify the signed-in user.
     */
    static List<NameValuePair> authParams(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        // Every call returns a fresh list, so callers may append their own fields without
        // affecting other requests.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("UserID", prefs.getUserId("-1")));
        params.add(new BasicNameValuePair("JWAccessKey", prefs.getAiJwAccessKey("")));
        return params;
    }

    /**
     * final, so PromoApi sends the same paging form: the auth fields plus Page as decimal text,
     * for example Page=2 for page 2.
     */
    final List<NameValuePair> pageParams(int page) {
        List<NameValuePair> params = authParams(activity);
        params.add(new BasicNameValuePair("Page", String.valueOf(page)));
        return params;
    }

    private List<NameValuePair> promotionParams(String promoId) {
        List<NameValuePair> params = authParams(activity);
        params.add(new BasicNameValuePair("PromotionID", promoId));
        return params;
    }

    private void start(PromotionRequestType type, String path, List<NameValuePair> params, boolean showProgress) {
        // The type must be set before execute, because the request may be parsed on another thread
        // right away.
        requestType = type;
        execute(path, params, showProgress);
    }

    /**
     * Runs the request on the thread pool, so it does not wait behind other tasks.
     */
    final void execute(String path, List<NameValuePair> params, boolean showProgress) {
        // The URL is resolved at start, so a later test-mode change affects only later requests.
        // params is the task's single varargs argument.
        new ApiRequestTask(this, showProgress, ApiEndpoints.getUrl(activity, path)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Posts the form through HasOffersClient's sender: the body on HTTP 200, "" on any other
     * status, and text starting with "Network Error" on an exception (the task reads that prefix
     * as a transport failure).
     */
    final String sendRequest(String url, List<NameValuePair> nameValuePair) {
        // A new sender is made for each call and forced to POST, whatever default HasOffersClient
        // uses.
        HasOffersClient sender = new HasOffersClient(activity, null);
        sender.httpMethod = RequestMethod.POST;
        return sender.sendRequest(url, nameValuePair);
    }

    /**
     * Runs on the background thread. Status 1 is RESPONSE_SUCCESS, -1 RESPONSE_FAILURE; no status
     * (bad or empty body) or an exception is PARSER_FAILURE.
     */
    ResponseStatus parseResponse(String body) {
        try {
            // If parse throws, this assignment is skipped, so responseData keeps its earlier
            // value, which is null on a fresh instance.
            responseData = parse(body);
            // FriendParser's map may lack "status"; a missing or non-Integer status falls through
            // to PARSER_FAILURE.
            Object status = responseData != null ? responseData.get("status") : null;
            if (status instanceof Integer && (Integer) status == 1) {
                return ResponseStatus.RESPONSE_SUCCESS;
            } else if (status instanceof Integer && (Integer) status == -1) {
                return ResponseStatus.RESPONSE_FAILURE;
            }
        } catch (Exception e) {
            // Concatenating with "" turns a null message into the text "null", so the logger
            // always gets a non-null String.
            Logger.error(logTag, "" + e.getMessage());
        }
        return ResponseStatus.PARSER_FAILURE;
    }

    /**
     * Picks the parse by the request type: the friend requests use FriendParser, the rest read the
     * envelope and the list or item under the type's key.
     */
    HashMap<String, Object> parse(String body) throws JSONException {
        // The friend types return FriendParser's map directly, with no envelope read here; deliver
        // then looks for their models under "friend_set".
        switch (requestType) {
            case GET_FOLLOWING:
            case GET_FOLLOWERS:
                return new FriendParser(body, activity).parseFriends(requestType);
            case GET_USER_DETAILS:
                return new FriendParser(body, activity).parseUser();
            default:
                break;
        }

        HashMap<String, Object> resultSet = new HashMap<String, Object>();
        JSONObject root = parseEnvelope(body, resultSet);
        // On failure only the status, message and counts are stored, so deliver sends null models.
        if (!isSuccess(resultSet)) {
            return resultSet;
        }
        switch (requestType) {
            case GET_CATEGORIES: {
                List<Promotion> categories = new ArrayList<Promotion>();
                // A missing array gives an empty list, not null, on a successful response.
                JSONArray array = root.optJSONArray("Categories");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Absent keys become "" or 0 through str and num, so a category with only an
                    // ID still parses.
                    categories.add(new Promotion(str(o, "ID"), str(o, "Name"), num(o, "PromotionCount"), str(o, "ImageURL")));
                }
                resultSet.put("models", categories);
                break;
            }
            case FETCH_LIVE_PROMOTIONS:
            case FETCH_EXPIRED_PROMOTIONS: {
                List<PromotionsModel> promotions = new ArrayList<PromotionsModel>();
                JSONArray array = root.optJSONArray("Promotions");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // Live and expired pages are parsed the same way and reach the same callback.
                    promotions.add(parsePromotion(array.getJSONObject(i)));
                }
                resultSet.put("models", promotions);
                break;
            }
            case GET_TICKET:
            case GET_WINNER_TICKETS:
                resultSet.put("models", parseTickets(root.optJSONArray("Tickets")));
                break;
            case EARN_TICKETS:
            case EARN_FROM_SHARE:
                // isNull is true both for an absent key and for JSON null. In that case no
                // "models" is stored, and RaffleCallback gets null even on success.
                if (!root.isNull("Ticket")) {
                    resultSet.put("models", parseTicket(root.getJSONObject("Ticket")));
                }
                break;
            default:
                break;
        }
        return resultSet;
    }

    /**
     * Reads "Status" ("Success" in any case gives 1, else -1), "Message", and the paging counts
     * "TotalCount" and "PageSize" into resultSet. A malformed body throws.
     */
    final JSONObject parseEnvelope(String body, HashMap<String, Object> resultSet) throws JSONException {
        // Throws JSONException for empty or non-object text, such as the "" returned for a non-200
        // response or the "Network Error" text. parseResponse maps that to PARSER_FAILURE.
        JSONObject root = new JSONObject(body);
        String status = str(root, "Status");
        // An absent Status reads as "" and gives -1, so a valid JSON body without Status becomes
        // RESPONSE_FAILURE rather than PARSER_FAILURE.
        resultSet.put("status", status.compareToIgnoreCase("Success") == 0 ? 1 : -1);
        resultSet.put("message", str(root, "Message"));
        // The counts are always stored, as 0 when absent, so count() finds Integers for these keys
        // after any envelope parse.
        resultSet.put("total_count", num(root, "TotalCount"));
        resultSet.put("page_size", num(root, "PageSize"));
        return root;
    }

    final boolean isSuccess(HashMap<String, Object> resultSet) {
        // Integer.valueOf(1).equals compares by value and is false for null or a missing key.
        return Integer.valueOf(1).equals(resultSet.get("status"));
    }

    private PromotionsModel parsePromotion(JSONObject o) throws JSONException {
        // The arguments are positional and must follow PromotionsModel's constructor order. Absent
        // keys become "", 0 or false.
        return new PromotionsModel(str(o, "ID"), str(o, "Title"), str(o, "Description"), str(o, "Duration"),
                str(o, "EndDate"), str(o, "Status"), str(o, "StatusLabel"), bool(o, "Winner"),
                num(o, "TicketCount"), num(o, "TicketsSold"), num(o, "TicketsTotal"),
                str(o, "ImageURL"), str(o, "StripImageURL"), str(o, "ProductURL"), str(o, "ShareLink"),
                str(o, "Price"), bool(o, "CouponBased"), num(o, "ClaimDelay"), str(o, "CategoryID"));
    }

    /**
     * final and package-visible so that PromoApi parses tickets and tasks with it; a null array
     * gives an empty list.
     */
    final List<RaffleModel> parseTickets(JSONArray array) throws JSONException {
        List<RaffleModel> tickets = new ArrayList<RaffleModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            tickets.add(parseTicket(array.getJSONObject(i)));
        }
        return tickets;
    }

    private RaffleModel parseTicket(JSONObject o) throws JSONException {
        // The arguments follow RaffleModel's constructor order; pendingShareMessage is not read
        // from the JSON.
        return new RaffleModel(str(o, "ID"), str(o, "TicketNo"), num(o, "Number"), str(o, "RaffleID"),
                str(o, "CategoryID"), str(o, "Date"), str(o, "Title"), str(o, "Details"), num(o, "Type"),
                str(o, "RewardCode"), str(o, "UserID"), str(o, "FriendID"));
    }

    static String str(JSONObject o, String key) throws JSONException {
        // isNull covers both an absent key and an explicit JSON null. getString turns a number
        // into its text, so 12 gives "12".
        return !o.isNull(key) ? o.getString(key) : "";
    }

    static int num(JSONObject o, String key) throws JSONException {
        // getInt accepts numbers and numeric strings and truncates decimals, so "3.9" gives 3.
        // Other text throws JSONException and fails the whole parse.
        return !o.isNull(key) ? o.getInt(key) : 0;
    }

    static boolean bool(JSONObject o, String key) throws JSONException {
        // getBoolean accepts true and false, and the strings "true" and "false" in any case;
        // anything else throws JSONException.
        return !o.isNull(key) ? o.getBoolean(key) : false;
    }

    /**
     * UI thread, for RESPONSE_SUCCESS and RESPONSE_FAILURE: the server's message and models.
     */
    void notifySuccess(ResponseStatus status) {
        deliver(status, message(), true);
    }

    void notifyNoInternet(ResponseStatus status) {
        // The fixed no-internet text replaces any server message, and no models or counts are
        // sent.
        deliver(status, activity.getString(R.string.no_internet_message), false);
    }

    /**
     * Models are null here; the message is the parsed one, if any.
     */
    void notifyFailure(ResponseStatus status) {
        deliver(status, message(), false);
    }

    final String message() {
        // Returns "", never null, when nothing was parsed or the parse stored no message.
        return responseData != null && responseData.get("message") != null ? responseData.get("message").toString() : "";
    }

    final int count(String key) {
        // Returns 0 for a missing key or a non-Integer value, for example a FriendParser map
        // without counts.
        return responseData != null && responseData.get(key) instanceof Integer ? (Integer) responseData.get(key) : 0;
    }

    /**
     * Calls the activity's callback method for the request type. withModels false sends null
     * models and zero counts.
     */
    @SuppressWarnings("unchecked")
    void deliver(ResponseStatus status, String message, boolean withModels) {
        // FriendParser stores its models under "friend_set"; the envelope parses store theirs
        // under "models".
        String modelsKey = (requestType == PromotionRequestType.GET_FOLLOWING
                || requestType == PromotionRequestType.GET_FOLLOWERS
                || requestType == PromotionRequestType.GET_USER_DETAILS) ? "friend_set" : "models";
        // A success whose parse stored no models, such as a redeemed code, still passes null here.
        Object models = withModels && responseData != null ? responseData.get(modelsKey) : null;
        int total = withModels ? count("total_count") : 0;
        int pageSize = withModels ? count("page_size") : 0;

        // Each branch casts the activity to that type's interface; if the activity does not
        // implement it, a ClassCastException is thrown on the UI thread.
        switch (requestType) {
            case GET_CATEGORIES:
                ((ItemListCallback) activity).onItemsLoaded(status, (List<Promotion>) models, message);
                break;
            case FETCH_LIVE_PROMOTIONS:
            case FETCH_EXPIRED_PROMOTIONS:
                ((PromotionsCallback) activity).onPromotionsPage(status, (List<PromotionsModel>) models, message, total, pageSize);
                break;
            case GET_TICKET:
                ((RaffleListCallback) activity).onRafflesLoaded(status, (List<RaffleModel>) models, message);
                break;
            case GET_WINNER_TICKETS:
                ((RaffleListCallback) activity).onWinnerRafflesLoaded(status, (List<RaffleModel>) models, message);
                break;
            case GET_REWARD_WINNER:
                ((StatusCallback) activity).onStatus(status, message);
                break;
            case EARN_TICKETS:
            case EARN_FROM_SHARE:
                ((RaffleCallback) activity).onResult(status, (RaffleModel) models, message);
                break;
            case EARN_FROM_REWARDCODE:
                ((MessageCallback) activity).onMessage(status, message);
                break;
            case GET_FOLLOWING:
                ((FriendListCallback) activity).onFriendsLoaded(status, (List<FriendModel>) models, message);
                break;
            case GET_FOLLOWERS:
                ((FriendListCallback) activity).onFollowersLoaded(status, (List<FriendModel>) models, message);
                break;
            case GET_USER_DETAILS:
                ((FriendCallback) activity).onFriendLoaded(status, (FriendModel) models, message);
                break;
        }
    }
}
