package com.mibelor.maid.main.model;

import android.net.Uri;

/**
 * One picture from the media store.
 */
public class ImageItem {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
    // content URI; set from API 28 only
    public Uri uri;
}
