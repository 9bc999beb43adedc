package com.mibelor.maid.main.model;

/**
 * A folder of cloned apps on the home grid; only its title is kept here.
 */
public class FolderInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
