package com.mibelor.maid.main;

import java.util.List;

/**
 * A stored VIP push (membership due date).
 */
public class VipBean extends BaseBean {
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
