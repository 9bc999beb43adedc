package com.mibelor.maid.main;

import android.graphics.drawable.Drawable;

/**
 * One app cell inside a home-grid folder: its label and icon.
 */
public class CellInfo {
    private String title;
    private Drawable icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
