/*
 * Holds one drawer row; title, icon prefix and tab id are fixed at construction.
 */
package com.dornebex.models;

/**
 * A row of the navigation drawer. iconName is the prefix of its two drawables, which end in
 * "active" and "inactive".
 */
public class DrawerItemModel {

    private String title;
    private String iconName;
    private int tabId;

    public DrawerItemModel(String title, String iconName, int tabId) {
        this.title = title;
        this.iconName = iconName;
        this.tabId = tabId;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    public int getTabId() {
        return tabId;
    }
}
