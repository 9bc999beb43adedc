/*
 * Plain data holder that adds a list of DataBean entries to the fields inherited from BaseBean.
 * Each DataBean carries an id, a download URL, an MD5 string, a version code and name, a size, a
 * period, a network value and a nested MsgBean with a title and content.
 */
package com.mibelor.maid.main;

import java.util.List;

public class UpdateBean extends BaseBean {
    /**
     * Null until setDataList is called; toString then prints "dataList=null".
     */
    List<DataBean> dataList;
    public List<DataBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        // Also prints the fields inherited from BaseBean. The field index appears under the label
        // "index_".
        return "UpdateBean{" +
                "index_='" + index + '\'' +
                ", data=" + data +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * All values except id are kept as strings, with no parsing or validation. network, verName
     * and size have setters but no getters, so only toString shows them.
     */
    public static class DataBean{
        int id;
        MsgBean msg;
        String period;
        String network;
        String url;
        String md5;
        String verCode;
        String verName;
        String size;

        public String getMd5() {
            return md5;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMsg(MsgBean msg) {
            this.msg = msg;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getVerCode() {
            return verCode;
        }

        public void setVerCode(String verCode) {
            this.verCode = verCode;
        }

        public String getUrl() {
            return url;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public int getId() {
            return id;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public MsgBean getMsg() {
            return msg;
        }

        public void setUrl(String url) {
            this.url = url;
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
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", verCode='" + verCode + '\'' +
                    ", verName='" + verName + '\'' +
                    ", size='" + size + '\'' +
                    '}';
        }

        /**
         * Title and content text attached to a DataBean through its msg field. Both values are
         * stored as given and quoted in toString.
         */
        public static class MsgBean{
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
