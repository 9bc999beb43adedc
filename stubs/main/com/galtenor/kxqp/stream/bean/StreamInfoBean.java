// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): one item of an info/ad feed. The
// app itself only builds the "temp" placeholder item shown when a feed has nothing.
package com.galtenor.kxqp.stream.bean;

import java.util.ArrayList;
import java.util.List;

public class StreamInfoBean {
    private boolean ad;
    private boolean bigPic;
    private boolean temp;
    private String imgUrl = "";
    private final List<String> images = new ArrayList<String>();

    public boolean isAd() {
        return ad;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /** Urls of the item's small images. */
    public List<String> getImages() {
        return images;
    }

    public void setBigPic(boolean bigPic) {
        this.bigPic = bigPic;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }
}
