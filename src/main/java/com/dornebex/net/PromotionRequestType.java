/*
 * Names promotion request kinds as plain enum constants, with no fields, values or methods
 * attached.
 */
package com.dornebex.net;

public enum PromotionRequestType {
    FETCH_LIVE_PROMOTIONS,
    FETCH_FEATURED_PROMOTIONS,
    FETCH_EXPIRED_PROMOTIONS,
    EARN_TICKETS,
    GET_TICKET,
    GET_WINNER_TICKETS,
    GET_REWARD_WINNER,
    GET_FOLLOWING,
    GET_FOLLOWERS,
    GET_USER_DETAILS,
    EARN_FROM_REWARDCODE,
    EARN_FROM_SHARE,
    GET_CATEGORIES;
}
