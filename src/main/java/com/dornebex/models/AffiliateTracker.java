/*
 * Keeps the values of one offer-link reply, all set in the constructor. With no setters, a tracker
 * always holds what it was built with, and the tracking URL is the value read back.
 */
package com.dornebex.models;

import android.content.Context;

/**
 * The tracking link the offers API generated for a chosen offer.
 */
public class AffiliateTracker {

    private String affiliateId;
    private String trackingUrl;
    private int offerId;
    private String selectedOfferId;
    private String selectedOfferName;

    public AffiliateTracker(String affiliateId, String trackingUrl, int offerId, String selectedOfferId, String selectedOfferName, Context context) {
        this.affiliateId = affiliateId;
        this.trackingUrl = trackingUrl;
        this.offerId = offerId;
        this.selectedOfferId = selectedOfferId;
        this.selectedOfferName = selectedOfferName;
    }

    /**
     * The click URL that opens the offer.
     */
    public String getTrackingUrl() {
        return trackingUrl;
    }
}
