/*
 * Each of the three constructors fills its own set of fields. Every field a constructor skips
 * keeps "" for strings and 0 or false otherwise, so a caller must read only the getters that fit
 * the reply it built. newUser is the only value set after construction.
 */
package com.dornebex.models;

/**
 * The signed-in user as the account API returns it: credentials (login, sign-up), invite code and
 * header (profile update), or the profile (profile read). The getter names are the ones the
 * screens call; each getter's comment names the value it returns.
 */
public class RaffleDetails {

    /**
     * Credential fields are filled only by the three-string constructor.
     */
    private String userId = "";
    private String accessKey = "";
    private String accessSecret = "";
    private boolean newUser;

    /**
     * inviteCode is set by both the two-string and the profile constructor; inviteHeader only by
     * the two-string one.
     */
    private String inviteCode = "";
    private String inviteHeader = "";

    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String dob = "";
    /**
     * genderId and optOut stay 0 unless the profile constructor set them.
     */
    private int genderId;
    private String city = "";
    private String state = "";
    private String country = "";
    private int optOut;
    private String photoUrl = "";
    private String inviteUrl = "";

    /**
     * Leaves invite and profile fields empty; newUser stays false until setNewUser is called.
     */
    public RaffleDetails(String userId, String accessKey, String accessSecret) {
        this.userId = userId;
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
    }

    /**
     * The two-string reply carries no credentials, so getUserId returns "" on it.
     */
    public RaffleDetails(String inviteCode, String inviteHeader) {
        this.inviteCode = inviteCode;
        this.inviteHeader = inviteHeader;
    }

    /**
     * No credentials or invite header here, so getUserId and getInviteHeader return "" on a
     * profile.
     */
    public RaffleDetails(String inviteCode, String firstName, String lastName, String email, String dob, int genderId,
                         String city, String state, String country, int optOut, String photoUrl, String inviteUrl) {
        this.inviteCode = inviteCode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.dob = dob;
        this.genderId = genderId;
        this.city = city;
        this.state = state;
        this.country = country;
        this.optOut = optOut;
        this.photoUrl = photoUrl;
        this.inviteUrl = inviteUrl;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    /** The access key. */
    public String getAccessKey() {
        return accessKey;
    }

    /** The access secret. */
    public String getAccessSecret() {
        return accessSecret;
    }

    /**
     * The only setter; every other field keeps the value its constructor gave.
     */
    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    /** Whether the sign-up created a new user. */
    public boolean isNewUser() {
        return newUser;
    }

    /** The invite code. */
    public String getInviteCode() {
        return inviteCode;
    }

    /** The invite header. */
    public String getInviteHeader() {
        return inviteHeader;
    }

    /** The first name. */
    public String getFirstName() {
        return firstName;
    }

    /** The last name. */
    public String getLastName() {
        return lastName;
    }

    /** The e-mail. */
    public String getEmail() {
        return email;
    }

    /** The date of birth. */
    public String getDob() {
        return dob;
    }

    /** The gender, a GenderType ordinal. */
    public int getGenderId() {
        return genderId;
    }

    /** The opt-out state. */
    public int getOptOut() {
        return optOut;
    }

    /** The photo URL. */
    public String getPhotoUrl() {
        return photoUrl;
    }

    /** The invite URL. */
    public String getInviteUrl() {
        return inviteUrl;
    }

    /** The city. */
    public String getCity() {
        return city;
    }

    /** The state. */
    public String getState() {
        return state;
    }

    /** The country. */
    public String getCountry() {
        return country;
    }
}
