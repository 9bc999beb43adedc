package com.mibelor.maid.main;

/**
 * Base of the statistics rows (stay time, stream counts). Each subclass keeps its own fields and
 * overrides the accessors it has; the others answer 0 / null and ignore writes. Beans waiting to be
 * reported are chained through next, and a bean may point at the one it belongs to through parent.
 */
public abstract class BaseStatisticBean {

    public int getAppId() {
        return 0;
    }

    public int getCode() {
        return 0;
    }

    public int getReportType() {
        return 0;
    }

    public int getType() {
        return 0;
    }

    public void setType(int type) {
    }

    public int getSubType() {
        return 0;
    }

    public void setSubType(int subType) {
    }

    public int getState() {
        return 0;
    }

    public void setState(int state) {
    }

    public String getName() {
        return null;
    }

    public void setName(String name) {
    }

    public String getData() {
        return null;
    }

    public void setData(String data) {
    }

    public int getDataOption() {
        return 0;
    }

    public void setDataOption(int dataOption) {
    }

    public int getRetryCount() {
        return 0;
    }

    public void setRetryCount(int retryCount) {
    }

    public void setLastTime(long lastTime) {
    }

    public BaseStatisticBean getNext() {
        return null;
    }

    public void setNext(BaseStatisticBean next) {
    }

    public BaseStatisticBean getParent() {
        return null;
    }

    public void setParent(BaseStatisticBean parent) {
    }
}
