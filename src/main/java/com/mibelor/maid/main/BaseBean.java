package com.mibelor.maid.main;

/**
 * One stored push record (row of the push table): index_, data, show, read, type.
 * The typed push beans (NewsBean, VipBean ...) extend it.
 */
public class BaseBean {
    protected int index;
    protected String data;
    protected int show;
    protected int read;
    protected String type;

    public BaseBean() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // the row index doubles as the record's id and time stamp
    public int getId() {
        return index;
    }

    public int getTime() {
        return index;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getReadState() {
        return read;
    }

    public int getState() {
        return read;
    }

    public int getStatus() {
        return read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPushType() {
        return type;
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "index_='" + index + '\'' +
                ", data=" + data +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                '}';
    }
}
