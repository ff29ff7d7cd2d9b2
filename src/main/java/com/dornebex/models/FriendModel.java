/*
 * Each constructor fills a different subset of fields, and anything a constructor skips keeps its
 * default of "" or false. selected and inRaffle are screen state, set only by setters or the
 * parcel. writeToParcel and the Parcel constructor must handle the same fields, in the same order
 * and with the same types. A new field has to be added to both at the same place, or every later
 * value reads shifted.
 */
package com.dornebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Another user: an entry of the following or followers list, or the profile of one user. Parcelable,
 * so screens hand it on in a Bundle.
 */
public class FriendModel implements Parcelable {

    /**
     * Strings start as "", so a field a constructor does not set reads as empty rather than null.
     */
    private String userId = "";
    private String name = "";
    private String photoUrl = "";
    private boolean following;
    private boolean superuser;
    private boolean blocked;
    private String email = "";
    private String inviteCode = "";
    private String country = "";
    private String city = "";
    private String state = "";

    /**
     * Neither constructor sets these; they start false.
     */
    private boolean selected;
    private boolean inRaffle;

    /**
     * This list entry leaves email, invite code and location fields at "".
     */
    public FriendModel(String userId, String name, String photoUrl, boolean following, boolean superuser) {
        this.userId = userId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.following = following;
        this.superuser = superuser;
    }

    /**
     * A user profile; the reply carries no user id.
     */
    public FriendModel(String name, String photoUrl, boolean following, boolean superuser, boolean blocked, String email,
                       String inviteCode, String country, String city, String state) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.following = following;
        this.superuser = superuser;
        this.blocked = blocked;
        this.email = email;
        this.inviteCode = inviteCode;
        this.country = country;
        this.city = city;
        this.state = state;
    }

    FriendModel(Parcel in) {
        userId = in.readString();
        name = in.readString();
        photoUrl = in.readString();
        // Booleans travel as ints; only 1 reads back as true.
        following = in.readInt() == 1;
        superuser = in.readInt() == 1;
        blocked = in.readInt() == 1;
        email = in.readString();
        inviteCode = in.readString();
        country = in.readString();
        city = in.readString();
        state = in.readString();
        // selected and inRaffle travel too, so a friend passed to another screen keeps its
        // selection and raffle mark.
        selected = in.readInt() == 1;
        inRaffle = in.readInt() == 1;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return userId;
    }

    /**
     * Same value as getId.
     */
    public String getUserId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getImageUrl() {
        // Same value as getPhotoUrl.
        return photoUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getReferenceCode() {
        // Same value as getInviteCode.
        return inviteCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Marks a friend who already holds a ticket of the promotion.
     */
    public void setInRaffle(boolean inRaffle) {
        this.inRaffle = inRaffle;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 13 values, 9 strings and 4 ints, in the exact order the Parcel constructor reads
        // them.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeInt(following ? 1 : 0);
        dest.writeInt(superuser ? 1 : 0);
        dest.writeInt(blocked ? 1 : 0);
        dest.writeString(email);
        dest.writeString(inviteCode);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(inRaffle ? 1 : 0);
    }

    /**
     * Android finds the creator through this public static final field named CREATOR when
     * unparceling.
     */
    public static final Parcelable.Creator<FriendModel> CREATOR = new FriendModelCreator();
}
