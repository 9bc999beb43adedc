package com.mibelor.maid.main;

/**
 * One row of the message centre, built from a stored push record. time is the record's index_
 * (seconds), which also identifies it in the push database together with the type.
 */
public class InformationItem {
    private boolean read;
    private boolean selected;
    private String type;
    private String title;
    private String content;
    private String url;
    private String targetActivity;
    private String size;
    private String md5;
    private String verCode;
    private String verName;
    private String tail;
    private String date;
    private int time;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return targetActivity;
    }

    public void setTargetActivity(String targetActivity) {
        this.targetActivity = targetActivity;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** The version code of an update push. */
    public String getVersion() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The push id, which is the record's index. */
    public int getId() {
        return time;
    }

    @Override
    public String toString() {
        return "InformationItem{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", targetActivity='" + targetActivity + '\'' +
                ", verCode='" + verCode + '\'' +
                ", time=" + time +
                ", read=" + read +
                '}';
    }
}
