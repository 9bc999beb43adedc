package com.mibelor.maid.main.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the picture folders the last gallery load found, for the screens that show them.
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return instance;
    }

    public synchronized void setFolders(List<ImageFolder> folders) {
        this.folders = folders == null ? new ArrayList<ImageFolder>() : new ArrayList<ImageFolder>(folders);
    }
}
