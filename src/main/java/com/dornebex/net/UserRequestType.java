/*
 * Names user request kinds as plain enum constants without behaviour.
 */
package com.dornebex.net;

public enum UserRequestType {
    GET_MY_WINNING_TICKETS,
    GET_INSTANT_REWARD_CODES,
    GET_MY_TASKS,
    GET_UNUSED_INSTANT_REWARD_CODES;
}
