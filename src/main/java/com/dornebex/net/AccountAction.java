/*
 * Enumerates the account API's request kinds as bare constants to switch on.
 */
package com.dornebex.net;

/**
 * Plain request kinds of the account API (WebServiceClient). Constants carry no fields, only name
 * and ordinal.
 */
public enum AccountAction {
    LOGIN,
    SIGN_UP,
    UPDATE_DEMOGRAPHICS,
    GET_DEMOGRAPHICS;
}
