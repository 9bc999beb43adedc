package com.galtenor.kxqp.model;

import java.util.ArrayList;

/**
 * One feedback submission: the text, its type (-1 when none was picked), the contact phone and QQ
 * number (empty when invalid) and the local paths of the attached pictures.
 */
public class FeedbackRequestInfo {
    private String content;
    private int type = -1;
    private String phoneNum;
    private String qqNum;
    private ArrayList<String> localPathList = new ArrayList<String>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getQqNum() {
        return qqNum;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    // copied, because the screen clears its own list when the user removes pictures
    public void setLocalPathList(ArrayList<String> localPathList) {
        this.localPathList = localPathList == null ? new ArrayList<String>() : new ArrayList<String>(localPathList);
    }

    public ArrayList<String> getLocalPathList() {
        return localPathList;
    }
}
