/*
 * Holds the per-request state that WebServiceClient sets and UserRequestTask reads, and turns a
 * reply body into a ResponseStatus by storing the parsed map in responseData.
 */
package com.dornebex.net;

import android.app.Activity;

import com.dornebex.net.callback.UserCallback;
import com.dornebex.parser.UserParser;
import com.dornebex.utils.Logger;

import java.util.HashMap;

/**
 * State of one account request, read by UserRequestTask: the screen, the callback (may be null), the
 * request type and method, and the parsed reply.
 */
abstract class UserRequest {

    final String tag = getClass().getSimpleName();

    Activity activity;
    UserCallback callback;
    /**
     * Set by the subclass before the task starts; both the parse switch and the callback switches
     * branch on it.
     */
    AccountAction requestType;
    RequestMethod httpMethod;

    /**
     * Filled by parseStatusFromPayload on the background thread; null until a parse returns.
     */
    HashMap<String, Object> responseData;

    UserRequest(Activity activity, UserCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Parses the body with the UserParser method for requestType. Status 200 is RESPONSE_SUCCESS,
     * -1 RESPONSE_FAILURE; no status (bad or empty body) or an exception is PARSER_FAILURE.
     */
    ResponseStatus parseStatusFromPayload(String body) {
        try {
            UserParser parser = new UserParser(activity, body);
            // Each request type picks one UserParser method. A null requestType makes the switch
            // throw, which the catch turns into PARSER_FAILURE.
            switch (requestType) {
                case LOGIN:
                    responseData = parser.parseAuthToken();
                    break;
                case SIGN_UP:
                    responseData = parser.parseLoginUser();
                    break;
                case UPDATE_DEMOGRAPHICS:
                    responseData = parser.parseInviteCode();
                    break;
                case GET_DEMOGRAPHICS:
                    responseData = parser.parseUser();
                    break;
            }
            Object status = responseData != null ? responseData.get("status") : null;
            // Only an Integer counts: a status of, say, 404 matches neither branch and falls
            // through to PARSER_FAILURE, and so would a Long 200. Both returned statuses therefore
            // imply that responseData is non-null.
            if (status instanceof Integer && (Integer) status == 200) {
                return ResponseStatus.RESPONSE_SUCCESS;
            } else if (status instanceof Integer && (Integer) status == -1) {
                return ResponseStatus.RESPONSE_FAILURE;
            }
        } catch (Exception e) {
            Logger.logError(tag, "" + e.getMessage());
        }
        return ResponseStatus.PARSER_FAILURE;
    }
}
