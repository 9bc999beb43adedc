package com.mibelor.maid.main;

/**
 * Message-centre item of an official activity: web = 1 opens the url in the browser (else in the app's
 * web page), wx = 1 jumps to the WeChat official account.
 */
public class ActivityInformationItem extends InformationItem {
    private int web;
    private int wx;

    public void setWeb(int web) {
        this.web = web;
    }

    public void setWx(int wx) {
        this.wx = wx;
    }

    public int getOpenType() {
        return web;
    }

    public int getSimpleJump() {
        return wx;
    }

    @Override
    public String toString() {
        return "ActivityInformationItem{web=" + web + ", wx=" + wx + ", " + super.toString() + '}';
    }
}
