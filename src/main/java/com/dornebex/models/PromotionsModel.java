/*
 * Holds one promotion. ticketCount is the only field that changes after construction, through
 * setTicketCount. Strings default to "", and getName and getTotalTickets are other names for
 * getTitle and getTicketsTotal. writeToParcel and the Parcel constructor must handle the same 19
 * values in the same order and types, or every later field reads shifted.
 */
package com.dornebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One promotion (raffle). status is "expired" once it has ended; winner means the user won it,
 * so it can be claimed. Parcelable, so screens hand it on in a Bundle.
 */
public class PromotionsModel implements Parcelable {

    /**
     * Strings start as "" so an unset field reads as empty rather than null.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    private String duration = "";
    private String endDate = "";
    private String status = "";
    private String statusLabel = "";
    private boolean winner;
    private int ticketCount;
    private int ticketsSold;
    private int ticketsTotal;
    private String imageUrl = "";
    private String stripImageUrl = "";
    private String productUrl = "";
    private String shareLink = "";
    private String price = "";
    private boolean couponBased;
    private int claimDelay;
    private String categoryId = "";

    public PromotionsModel(String id, String title, String description, String duration, String endDate, String status,
                           String statusLabel, boolean winner, int ticketCount, int ticketsSold, int ticketsTotal,
                           String imageUrl, String stripImageUrl, String productUrl, String shareLink, String price,
                           boolean couponBased, int claimDelay, String categoryId) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.endDate = endDate;
        this.status = status;
        this.statusLabel = statusLabel;
        this.winner = winner;
        this.ticketCount = ticketCount;
        this.ticketsSold = ticketsSold;
        this.ticketsTotal = ticketsTotal;
        this.imageUrl = imageUrl;
        this.stripImageUrl = stripImageUrl;
        this.productUrl = productUrl;
        this.shareLink = shareLink;
        this.price = price;
        this.couponBased = couponBased;
        this.claimDelay = claimDelay;
        this.categoryId = categoryId;
    }

    /**
     * The read order is 7 strings, winner as an int, 3 ints, 5 strings, couponBased as an int,
     * then claimDelay and categoryId.
     */
    PromotionsModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        duration = in.readString();
        endDate = in.readString();
        status = in.readString();
        statusLabel = in.readString();
        // Only 1 reads back as true.
        winner = in.readInt() == 1;
        ticketCount = in.readInt();
        ticketsSold = in.readInt();
        ticketsTotal = in.readInt();
        imageUrl = in.readString();
        stripImageUrl = in.readString();
        productUrl = in.readString();
        shareLink = in.readString();
        price = in.readString();
        couponBased = in.readInt() == 1;
        claimDelay = in.readInt();
        categoryId = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        // Same value as getTitle.
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public boolean isWinner() {
        return winner;
    }

    /**
     * The user's tickets.
     */
    public int getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(int ticketCount) {
        // A copy rebuilt from a Parcel is a separate object, so setting the count on it leaves the
        // sender's instance unchanged.
        this.ticketCount = ticketCount;
    }

    public int getTicketsSold() {
        return ticketsSold;
    }

    public int getTicketsTotal() {
        return ticketsTotal;
    }

    public int getTotalTickets() {
        // Same value as getTicketsTotal.
        return ticketsTotal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStripImageUrl() {
        return stripImageUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getPrice() {
        return price;
    }

    public boolean isCouponBased() {
        return couponBased;
    }

    public int getClaimDelay() {
        return claimDelay;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor's order exactly; booleans are written as 1 or 0.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(duration);
        dest.writeString(endDate);
        dest.writeString(status);
        dest.writeString(statusLabel);
        dest.writeInt(winner ? 1 : 0);
        dest.writeInt(ticketCount);
        dest.writeInt(ticketsSold);
        dest.writeInt(ticketsTotal);
        dest.writeString(imageUrl);
        dest.writeString(stripImageUrl);
        dest.writeString(productUrl);
        dest.writeString(shareLink);
        dest.writeString(price);
        dest.writeInt(couponBased ? 1 : 0);
        dest.writeInt(claimDelay);
        dest.writeString(categoryId);
    }

    /**
     * Android finds the creator through this public static final field named CREATOR.
     */
    public static final Parcelable.Creator<PromotionsModel> CREATOR = new PromotionsModelCreator();
}
