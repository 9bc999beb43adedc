/*
 * Pairs a path set at construction with an icon and name set afterwards.
 */
package com.mibelor.maid.main;

import android.graphics.drawable.Drawable;

public class IconEntry {
    public String path;
    public Drawable icon;
    public String name;

    public IconEntry(String path) {
        this.path = path;
    }
}
