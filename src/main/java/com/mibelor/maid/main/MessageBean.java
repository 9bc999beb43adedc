package com.mibelor.maid.main;

import java.util.List;

/**
 * A stored message push (target, batch or another message type).
 */
public class MessageBean extends BaseBean {
    List<DataBean> dataList;

    public List<DataBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataBean {
        String period;

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }
    }
}
