/*
 * Holds one menu row, fixed at construction; id, title and iconResId are stored the same way for
 * every row kind, so spacer rows carry them too.
 */
package com.dornebex.models;

/**
 * A row of the earn-rewards menu: an offer source (its id becomes the row's view id), a spacer or a
 * section spacer. iconResId -1 means no icon.
 */
public class OfferModel {

    private int id;
    private String title;
    private int iconResId;
    private boolean spacer;
    private boolean sectionSpacer;

    public OfferModel(int id, String title, int iconResId, boolean spacer, boolean sectionSpacer) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        this.spacer = spacer;
        this.sectionSpacer = sectionSpacer;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSpacer() {
        return spacer;
    }

    public boolean isSectionSpacer() {
        return sectionSpacer;
    }
}
