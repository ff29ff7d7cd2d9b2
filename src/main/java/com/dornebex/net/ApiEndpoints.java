/*
 * Builds request URLs. getUrl joins BASE_URL, a version segment picked from the stored test-mode
 * flag, and one of the path constants that PromoClient and PromoApi pass through execute.
 */
package com.dornebex.net;

import android.content.Context;

import com.dornebex.utils.Preferences;

/**
 * Server addresses and API paths. A request goes to BASE_URL, then "v4" or "v4_test" (test mode),
 * then the path, e.g. BASE_URL + "v4_test/upload". The server address is the system property
 * "dornebex.server" (the dev offers server "dornebex.devserver"); both end with "/".
 */
public class ApiEndpoints {

    /**
     * The property is read once, when the class initializes, so setting it later has no effect.
     * System.getProperty returns the default when the property is unset.
     */
    public static final String BASE_URL = System.getProperty("dornebex.server", "https://m.rewardhub.example/");

    public static final String DEV_BASE_URL = System.getProperty("dornebex.devserver", "https://mdev.rewardhub.example/");

    /**
     * Public, unlike the other paths, and it starts with "/" so it can follow the version segment
     * directly.
     */
    public static final String UPLOAD_FILE_PATH = "/upload";

    // account
    static final String LOGIN_PATH = "/user/login";
    /**
     * Each path starts with "/", so getUrl's plain concatenation gives, for example,
     * "v4/user/signup".
     */
    static final String SIGN_UP_PATH = "/user/signup";
    static final String FB_SIGN_UP_PATH = "/user/fb_signup";
    static final String UPDATE_DEMOGRAPHICS_PATH = "/user/update";
    static final String GET_DEMOGRAPHICS_PATH = "/user/demographics";

    // promotions, tickets, friends
    static final String CATEGORIES_PATH = "/promotions/categories";
    static final String LIVE_PROMOTIONS_PATH = "/promotions/live";
    static final String EXPIRED_PROMOTIONS_PATH = "/promotions/expired";
    static final String CLAIM_REWARD_PATH = "/promotions/claim_reward";
    static final String TICKETS_PATH = "/tickets";
    static final String WINNER_TICKETS_PATH = "/tickets/winners";
    static final String EARN_SHARE_PATH = "/tickets/earn_share";
    static final String EARN_INVITE_PATH = "/tickets/earn_invite";
    static final String REDEEM_CODE_PATH = "/codes/redeem";
    static final String FOLLOWING_PATH = "/friends/following";
    static final String FOLLOWERS_PATH = "/friends/followers";
    static final String USER_DETAILS_PATH = "/users/details";

    // history
    static final String WINNING_TICKETS_PATH = "/history/winning_tickets";
    static final String REWARD_CODES_PATH = "/history/reward_codes";
    static final String TASKS_PATH = "/history/tasks";
    static final String UNUSED_REWARD_CODES_PATH = "/history/unused_reward_codes";

    static final String SHORTEN_PATH = "/shorten";

    /**
     * Unlike the other paths, this one has no leading "/" and ends with "?", so query parameters
     * follow it directly.
     */
    static final String HASOFFERS_PATH = "offers/hasoffers?";

    /**
     * Full URL of an API path, with the version the test mode selects.
     */
    static String getUrl(Context context, String path) {
        // Test mode is read on every call, so switching it affects the next request. With test
        // mode on, LOGIN_PATH gives BASE_URL + "v4_test/user/login".
        String apiVersion = Preferences.isTestModeOn(context) ? "v4_test" : "v4";
        return BASE_URL + apiVersion + path;
    }
}
