package com.mibelor.maid.main.model;

/**
 * One entry (a news channel name) of the "other channels" grid.
 */
public class OtherGridItem {
    private final String displayText;

    public OtherGridItem(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }
}
