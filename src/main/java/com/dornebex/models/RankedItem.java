/*
 * Holds one offer's display fields and orders offers by their int id, which the score,
 * completed-count, label and offer-id getters all expose; the last two give it as decimal text.
 * The constructor sets the core fields, and the remaining ones are set later through setters,
 * starting as "", false or an empty list.
 */
package com.dornebex.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer of the offers API. Its id is also its score (items order by it, the highest being the
 * newest offer) and, as text, its label and offer id (the preference key of the last seen offer).
 */
public class RankedItem implements Comparable<RankedItem> {

    private String title;
    private String description;
    private String note;
    private String payout;
    private int id;
    private String offerUrl;
    private String codeDescription = "";
    private String status = "";
    private boolean hotOffer;
    private List<String> categories = new ArrayList<String>();
    /**
     * setThumbnailUrl writes this field and getImageUrl reads it, so it is one value under two
     * names.
     */
    private String imageUrl = "";
    private String companyName = "";

    public RankedItem(String title, String description, String note, String payout, int id, String offerUrl) {
        this.title = title;
        this.description = description;
        this.note = note;
        this.payout = payout;
        this.id = id;
        this.offerUrl = offerUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public String getNote() {
        return note;
    }

    /**
     * The payout as a decimal string, e.g. "1.50".
     */
    public String getPayout() {
        return payout;
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return id;
    }

    /**
     * getScore and getCompletedCount both return id.
     */
    public int getCompletedCount() {
        return id;
    }

    /**
     * String.valueOf gives the decimal id, so 42 becomes "42"; getOfferId returns the same text.
     */
    public String getLabel() {
        return String.valueOf(id);
    }

    public String getOfferId() {
        return String.valueOf(id);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHotOffer() {
        return hotOffer;
    }

    /**
     * Returns the same flag as isHotOffer.
     */
    public boolean isHot() {
        return hotOffer;
    }

    public void setHotOffer(boolean hotOffer) {
        this.hotOffer = hotOffer;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.imageUrl = thumbnailUrl;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public int compareTo(RankedItem other) {
        // Sorts ascending by id. For ids 3 and 7 this returns -1, so a sort puts 7, the newest,
        // last. Comparing with explicit tests avoids the int overflow that subtracting two ids
        // could cause.
        return getScore() < other.getScore() ? -1 : (getScore() == other.getScore() ? 0 : 1);
    }
}
