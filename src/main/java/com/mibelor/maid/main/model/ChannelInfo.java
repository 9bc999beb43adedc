package com.mibelor.maid.main.model;

/**
 * One news channel: the stream pages use category, id, extra and title; the content-ad pages use
 * pos, con, ch and link.
 */
public class ChannelInfo {
    private final String category;
    private final int id;
    private final int extra;
    private final String title;
    private final int pos;
    private final int con;
    private final int ch;
    private final String link;

    public ChannelInfo(String category, int id, int extra, String title, int pos, int con, int ch, String link) {
        this.category = category;
        this.id = id;
        this.extra = extra;
        this.title = title;
        this.pos = pos;
        this.con = con;
        this.ch = ch;
        this.link = link;
    }

    public String getCategory() {
        return category;
    }

    public int getId() {
        return id;
    }

    public int getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public int getPos() {
        return pos;
    }

    public int getCon() {
        return con;
    }

    public int getCh() {
        return ch;
    }

    public String getLink() {
        return link;
    }
}
