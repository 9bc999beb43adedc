/*
 * Data holder extending BaseBean with a list of DataBean entries. Each entry describes an app by
 * id, package and app name, deep link, period and network text, plus a MsgBean with title and
 * content. Nothing here validates or converts values, and the toString methods print every field.
 */
package com.mibelor.maid.main;

import java.util.List;

public class ThirdAppBean extends BaseBean {

    List<DataBean> dataList;

    public List<DataBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataBean> list) {
        this.dataList = list;
    }

    @Override
    public String toString() {
        // Also prints index, data, show, read and type, which come from BaseBean.
        return "ThirdAppBean{" +
                "index_='" + index + '\'' +
                ", data=" + data +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * Has setters for all seven fields but getters only for deepLink, id, msg and period.
     */
    public static class DataBean {

        int id;
        MsgBean msg;
        String period;
        String network;
        String appName;
        String pkgName;
        String deepLink;

        public String getDeepLink() {
            return deepLink;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMsg(MsgBean msg) {
            this.msg = msg;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public int getId() {
            return id;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public MsgBean getMsg() {
            return msg;
        }

        public void setDeepLink(String deepLink) {
            this.deepLink = deepLink;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "id=" + id +
                    ", msg=" + msg +
                    ", period='" + period + '\'' +
                    ", network='" + network + '\'' +
                    ", appName='" + appName + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", deepLink='" + deepLink + '\'' +
                    '}';
        }

        /**
         * Static nested, so it can be created without a DataBean instance.
         */
        public static class MsgBean {
            private String title;
            private String content;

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

            @Override
            public String toString() {
                return "MsgBean{" +
                        "title='" + title + '\'' +
                        ", content='" + content + '\'' +
                        '}';
            }
        }
    }
}
