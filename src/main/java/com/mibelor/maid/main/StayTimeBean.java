/*
 * Statistics record for a stay-time report, mapped to the stream_stay_time_info table, with app
 * id, state and channel id as key columns. It also holds fields with no column annotation: a next
 * link, a retry count, a data option and a data string. Its report type is the fixed event code
 * 4002.
 */
package com.mibelor.maid.main;

/**
 * @description: 异步进入与退出内容流间隔时间的报告信息实体
 **/
@DbTable(value = "stream_stay_time_info")
public class StayTimeBean extends BaseStatisticBean {
    /**
     * appid, mState and channelId are all marked as keys.
     */
    @DbKey(value = true)
    @DbColumn(value = "appid")
    private int appId;//应用id
    @DbKey(value = true)
    @DbColumn(value = "mState")
    private int state;
    @DbKey(value = true)
    @DbColumn(value = "channelId")
    private int channelId;//渠道id
    @DbColumn(value = "lastTime")
    private long lastTime;//发生时间
    @DbColumn(value = "stayTime")
    private long stayTime;//持续时间
    /**
     * Starts at 3 until setDataOption changes it.
     */
    private int dataOption = 3;
    /**
     * Link to another record, so beans can be chained through getNext.
     */
    private BaseStatisticBean next;
    private int retryCount = 0;
    private String data;

    @Override
    public int getDataOption() {
        return dataOption;
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public void setNext(BaseStatisticBean next) {
        this.next = next;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setDataOption(int dataOption) {
        this.dataOption = dataOption;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public BaseStatisticBean getNext() {
        return next;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String getData() {
        return data;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Delegates to getEventCode, so a subclass overriding that method changes the report type as
     * well.
     */
    @Override
    public int getReportType() {
        return getEventCode();
    }

    @Override
    public int getAppId() {
        return appId;
    }

    public int getEventCode() {
        return 4002;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getStayTime() {
        return stayTime;
    }

    /**
     * Prints next through its own toString, so a chain of beans yields a nested string.
     */
    @Override
    public String toString() {
        return "StayTimeBean{" +
                "appId=" + appId +
                ", mState=" + state +
                ", lastTime=" + lastTime +
                ", channelId=" + channelId +
                ", stayTime=" + stayTime +
                ", mDataOption=" + dataOption +
                ", mReTryCount=" + retryCount +
                ", mNext=" + next +
                ", mData='" + data + '\'' +
                '}';
    }
}
