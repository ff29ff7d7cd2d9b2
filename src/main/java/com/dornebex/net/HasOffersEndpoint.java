/*
 * Enumerates HasOffersClient's two request kinds as bare constants.
 */
package com.dornebex.net;

/**
 * Plain request kinds of HasOffersClient. Constants carry no fields, only name and ordinal.
 */
public enum HasOffersEndpoint {
    HASOFFERS_FIND,
    HASOFFERS_TRACKING;
}
