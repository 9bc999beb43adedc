/*
 * Statistics record mapped to the "stream_info" table through the Db annotations: appId,
 * actionType, channelId and state are marked as key columns, and streamCount and lastTime as plain
 * columns. type, subType, parent and name carry no column annotation; type starts at 3 and subType
 * at 0. It implements BaseStatisticBean's getters and setters, and its code comes from
 * getPlatformCode.
 */
package com.mibelor.maid.main;

@DbTable(value = "stream_info")
public class StreamInfo extends BaseStatisticBean {
    private int type = 3;
    private int subType = 0;
    private BaseStatisticBean parent;
    private String name;

    /**
     * Each of the four fields with DbKey(true) is marked as a key column; the state field is
     * stored under the column name "mState".
     */
    @DbKey(value = true)
    @DbColumn(value = "appid")
    private int appId;
    @DbKey(value = true)
    @DbColumn(value = "actionType")
    private int actionType;
    @DbKey(value = true)
    @DbColumn(value = "channelId")
    private int channelId;
    @DbKey(value = true)
    @DbColumn(value = "mState")
    private int state;
    @DbColumn(value = "streamCount")
    private int streamCount;
    @DbColumn(value = "lastTime")
    private long lastTime;

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public void setParent(BaseStatisticBean parent) {
        this.parent = parent;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    /**
     * Delegates to getPlatformCode, so a subclass that overrides getPlatformCode changes the code;
     * here it is 4001.
     */
    @Override
    public int getCode() {
        return getPlatformCode();
    }

    public int getPlatformCode() {
        return 4001;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public int getState() {
        return state;
    }

    public int getActionType() {
        return actionType;
    }

    public int getChannelId() {
        return channelId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BaseStatisticBean getParent() {
        return parent;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public long getLastTime() {
        return lastTime;
    }
}
