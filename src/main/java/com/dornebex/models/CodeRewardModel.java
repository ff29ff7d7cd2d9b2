package com.dornebex.models;

/**
 * An instant reward code. issuedForId "" or "0" means it was issued for nothing in particular.
 * newlyRedeemed marks a code redeemed in this session, whose check mark animates.
 */
public class CodeRewardModel {

    /**
     * Code, date and issued-for fields are fixed at construction.
     */
    private String code;
    private String date;
    private String issuedFor;
    private String issuedForId;
    /**
     * redeemable and newlyRedeemed are the only fields that change, and
     * AppSession.setCodeRedeemable always sets them as opposites.
     */
    private boolean redeemable;
    private boolean newlyRedeemed;

    /**
     * newlyRedeemed starts false, so a code already redeemed when loaded shows no animation.
     */
    public CodeRewardModel(String code, String date, String issuedFor, String issuedForId, boolean redeemable) {
        this.code = code;
        this.date = date;
        this.issuedFor = issuedFor;
        this.issuedForId = issuedForId;
        this.redeemable = redeemable;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getIssuedFor() {
        return issuedFor;
    }

    public String getIssuedForId() {
        return issuedForId;
    }

    public boolean isRedeemable() {
        return redeemable;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }

    public boolean isNewlyRedeemed() {
        return newlyRedeemed;
    }

    public void setNewlyRedeemed(boolean newlyRedeemed) {
        this.newlyRedeemed = newlyRedeemed;
    }
}
