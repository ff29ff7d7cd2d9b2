/*
 * Holds one menu row, fixed at construction; countText is shown as given rather than counted here.
 */
package com.dornebex.models;

import com.dornebex.utils.CategoryType;

/**
 * A row of the history menu: a header (not clickable) or an entry opening the history list of its
 * type.
 */
public class FeedItem {

    private String title;
    private String countText;
    private int iconResId;
    private boolean header;
    private CategoryType type;

    public FeedItem(String title, String countText, int iconResId, boolean header, CategoryType type) {
        this.title = title;
        this.countText = countText;
        this.iconResId = iconResId;
        this.header = header;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getCountText() {
        return countText;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Returns the same flag as isHeader, so pinned rows and header rows are the same rows.
     */
    public boolean isPinned() {
        return header;
    }

    /**
     * The history type the row opens.
     */
    public CategoryType getType() {
        return type;
    }
}
