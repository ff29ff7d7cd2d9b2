/*
 * Holds one ticket record, filled from the API by PromoClient.parseTicket and handed between
 * screens as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must always change together. Several getters return the
 * same field under different names: the id as ticket id, the title as task title or name, and the
 * details as task details. pendingShareMessage is not a constructor argument; it changes only
 * through its setter and otherwise travels only inside the parcel.
 */
package com.dornebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ticket: one of the user's tickets for a promotion, a winning ticket, or a task of the history
 * (whose title is the task name and whose number is the codes it earned). type says how a ticket
 * was gained: 0 invited from, 3 reward code, 4 task, any other invited for. Parcelable, so screens
 * hand it on in a Bundle.
 */
public class RaffleModel implements Parcelable {

    private String id = "";
    private String ticketNo = "";
    private int number;
    private String raffleId = "";
    private String categoryId = "";
    private String date = "";
    private String title = "";
    private String details = "";
    private int type;
    private String rewardCode = "";
    private String userId = "";
    private String friendId = "";
    /**
     * No constructor argument sets this, so it stays "" until setPendingShareMessage is called.
     * Unlike the other fields, it is filled from a Parcel only when one carries it.
     */
    private String pendingShareMessage = "";

    /**
     * Stores the arguments as given. PromoClient.parseTicket passes "" for absent string keys and
     * 0 for absent numbers, so parsed tickets hold no null strings.
     */
    public RaffleModel(String id, String ticketNo, int number, String raffleId, String categoryId, String date,
                       String title, String details, int type, String rewardCode, String userId, String friendId) {
        this.id = id;
        this.ticketNo = ticketNo;
        this.number = number;
        this.raffleId = raffleId;
        this.categoryId = categoryId;
        this.date = date;
        this.title = title;
        this.details = details;
        this.type = type;
        this.rewardCode = rewardCode;
        this.userId = userId;
        this.friendId = friendId;
    }

    /**
     * Strings and ints sit at fixed positions in the parcel. Adding, removing or reordering a read
     * here without the matching write shifts every later value into the wrong field.
     */
    RaffleModel(Parcel in) {
        id = in.readString();
        ticketNo = in.readString();
        number = in.readInt();
        raffleId = in.readString();
        categoryId = in.readString();
        date = in.readString();
        title = in.readString();
        details = in.readString();
        type = in.readInt();
        rewardCode = in.readString();
        userId = in.readString();
        friendId = in.readString();
        pendingShareMessage = in.readString();
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same id as getId.
     */
    public String getTicketId() {
        return id;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public int getNumber() {
        return number;
    }

    public String getRaffleId() {
        return raffleId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getTitle, getTaskTitle and getTaskName all return the title field.
     */
    public String getTaskTitle() {
        return title;
    }

    public String getTaskName() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Returns the same value as getDetails.
     */
    public String getTaskDetails() {
        return details;
    }

    public int getType() {
        return type;
    }

    public String getRewardCode() {
        return rewardCode;
    }

    /**
     * The owner of the ticket.
     */
    public String getUserId() {
        return userId;
    }

    public String getFriendId() {
        return friendId;
    }

    /**
     * The share label that earned this ticket.
     */
    public void setPendingShareMessage(String pendingShareMessage) {
        // This is the only way to change the field after construction; writeToParcel writes it
        // last.
        this.pendingShareMessage = pendingShareMessage;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors, since every field is a string or an int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ticketNo);
        dest.writeInt(number);
        dest.writeString(raffleId);
        dest.writeString(categoryId);
        dest.writeString(date);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeInt(type);
        dest.writeString(rewardCode);
        dest.writeString(userId);
        dest.writeString(friendId);
        dest.writeString(pendingShareMessage);
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel the class; it
     * delegates to RaffleModelCreator.
     */
    public static final Parcelable.Creator<RaffleModel> CREATOR = new RaffleModelCreator();
}
