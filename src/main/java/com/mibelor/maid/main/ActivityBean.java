package com.mibelor.maid.main;

import java.util.List;

/**
 * A stored official-activity push; the list holds the record's data array.
 */
public class ActivityBean extends BaseBean {
    List<ActivityItem> items;

    public List<ActivityItem> getDataList() {
        return items;
    }

    public void setItems(List<ActivityItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "ActivityBean{" +
                "index_='" + index + '\'' +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                ", items=" + items +
                '}';
    }

    public static class ActivityItem {
        int id;
        String period;
        String network;
        String url;
        String targetActivity;
        int web;
        int wx;
        ActivityMessage msg;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTargetActivity() {
            return targetActivity;
        }

        public void setTargetActivity(String targetActivity) {
            this.targetActivity = targetActivity;
        }

        public void setWeb(int web) {
            this.web = web;
        }

        public void setWx(int wx) {
            this.wx = wx;
        }

        public ActivityMessage getMsg() {
            return msg;
        }

        public void setMsg(ActivityMessage msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "ActivityItem{" +
                    "id=" + id +
                    ", period='" + period + '\'' +
                    ", url='" + url + '\'' +
                    ", targetActivity='" + targetActivity + '\'' +
                    ", web=" + web +
                    ", wx=" + wx +
                    ", msg=" + msg +
                    '}';
        }

        public static class ActivityMessage {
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
                return "ActivityMessage{title='" + title + "', content='" + content + "'}";
            }
        }
    }
}
