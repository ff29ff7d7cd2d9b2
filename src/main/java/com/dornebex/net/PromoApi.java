/*
 * Reuses PromoClient's request pipeline (execute, the background parse and the notify methods) for
 * the history pages. It overrides parse and deliver so they switch on its own UserRequestType
 * instead of the parent's PromotionRequestType. Each fetch method stores the type before execute
 * starts the request, and parse and deliver read it later, so an instance must not start a second
 * request while one is running. Tickets and tasks share the parent's ticket parser; codes become
 * CodeRewardModel objects.
 */
package com.dornebex.net;

import android.app.Activity;

import com.dornebex.models.CodeRewardModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.net.callback.RafflePagedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paged history API. Each page answers through RafflePagedCallback with the total item count
 * and the page size: winning tickets through onRafflesPage, tasks through onTasksPage, and
 * reward codes (all or unused) through onPageItems. showProgress shows the loading dialog. One
 * instance per request.
 */
public class PromoApi extends PromoClient {

    /**
     * Receives every page. The activity given to the parent is used only for auth fields, URLs and
     * strings, not for callbacks.
     */
    private RafflePagedCallback callback;
    /**
     * The parent's requestType is private and stays null for this class. Nothing reads it, because
     * parse and deliver are overridden here.
     */
    private UserRequestType requestType;

    public PromoApi(Activity activity, RafflePagedCallback callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * page is 0-based.
     */
    public void fetchWinningTickets(boolean showProgress, int page) {
        start(UserRequestType.GET_MY_WINNING_TICKETS, ApiEndpoints.WINNING_TICKETS_PATH, page, showProgress);
    }

    /**
     * page is 0-based.
     */
    public void fetchInstantRewardCodes(boolean showProgress, int page) {
        start(UserRequestType.GET_INSTANT_REWARD_CODES, ApiEndpoints.REWARD_CODES_PATH, page, showProgress);
    }

    /**
     * page is 1-based.
     */
    public void fetchMyTasks(boolean showProgress, int page) {
        start(UserRequestType.GET_MY_TASKS, ApiEndpoints.TASKS_PATH, page, showProgress);
    }

    /**
     * page is 0-based.
     */
    public void fetchUnusedRewardCodes(boolean showProgress, int page) {
        start(UserRequestType.GET_UNUSED_INSTANT_REWARD_CODES, ApiEndpoints.UNUSED_REWARD_CODES_PATH, page, showProgress);
    }

    /**
     * requestType is set before execute so that the background parse already sees it. pageParams
     * adds the auth fields and Page.
     */
    private void start(UserRequestType type, String path, int page, boolean showProgress) {
        requestType = type;
        execute(path, pageParams(page), showProgress);
    }

    /**
     * Reads the envelope and the page: "Tickets" (winning tickets), "Tasks" or "Codes".
     */
    @Override
    HashMap<String, Object> parse(String body) throws JSONException {
        HashMap<String, Object> resultSet = new HashMap<String, Object>();
        JSONObject root = parseEnvelope(body, resultSet);
        // On failure only the envelope values are stored, with no "models" key, so deliver passes
        // null models.
        if (isSuccess(resultSet)) {
            switch (requestType) {
                case GET_MY_WINNING_TICKETS:
                    resultSet.put("models", parseTickets(root.optJSONArray("Tickets")));
                    break;
                case GET_MY_TASKS:
                    resultSet.put("models", parseTickets(root.optJSONArray("Tasks")));
                    break;
                case GET_INSTANT_REWARD_CODES:
                case GET_UNUSED_INSTANT_REWARD_CODES:
                    resultSet.put("models", parseCodes(root.optJSONArray("Codes")));
                    break;
            }
        }
        return resultSet;
    }

    private List<CodeRewardModel> parseCodes(JSONArray array) throws JSONException {
        List<CodeRewardModel> codes = new ArrayList<CodeRewardModel>();
        // A missing "Codes" array gives an empty list rather than null. A non-object element
        // throws JSONException, which parseResponse turns into PARSER_FAILURE.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            codes.add(new CodeRewardModel(str(o, "Code"), str(o, "Date"), str(o, "IssuedFor"), str(o, "IssuedForID"), bool(o, "Redeemable")));
        }
        return codes;
    }

    @Override
    @SuppressWarnings("unchecked")
    void deliver(ResponseStatus status, String message, boolean withModels) {
        // As in the parent, withModels false sends null models and zero counts.
        Object models = withModels && responseData != null ? responseData.get("models") : null;
        // The counts come from the envelope's TotalCount and PageSize, or 0 when absent. For
        // example, TotalCount 53 with PageSize 25 means three pages.
        int total = withModels ? count("total_count") : 0;
        int pageSize = withModels ? count("page_size") : 0;

        // The unchecked casts hold because parse stored a list of the matching type under "models"
        // for this same requestType.
        switch (requestType) {
            case GET_MY_WINNING_TICKETS:
                callback.onRafflesPage(status, (List<RaffleModel>) models, message, total, pageSize);
                break;
            case GET_MY_TASKS:
                callback.onTasksPage(status, (List<RaffleModel>) models, message, total, pageSize);
                break;
            case GET_INSTANT_REWARD_CODES:
            case GET_UNUSED_INSTANT_REWARD_CODES:
                callback.onPageItems(status, (List<CodeRewardModel>) models, message, total, pageSize);
                break;
        }
    }
}
