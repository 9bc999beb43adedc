// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): the Toutiao ("jrtt") news feed reply
// and its items. The stand-in feed is empty, so no item is ever built here.
package com.galtenor.kxqp.stream.bean;

import java.util.List;

public class JrttStreamBean {

    public static class DataBean {
        private String title;
        private String source;
        private long comment_count;
        private long publish_time;
        private String article_url;
        private long group_id;
        private String category;
        private int type;
        private int picture;
        private long ad_id;
        private String log_extra;
        private List<ImageListBean> image_list;
        private MiddleImageBean middle_image;
        private List<LargeImageListBean> large_image_list;

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public long getComment_count() {
            return comment_count;
        }

        /** Seconds since the epoch. */
        public long getPublish_time() {
            return publish_time;
        }

        public String getArticle_url() {
            return article_url;
        }

        public long getGroup_id() {
            return group_id;
        }

        public String getCategory() {
            return category;
        }

        public int getType() {
            return type;
        }

        public int getPicture() {
            return picture;
        }

        /** Positive for an ad item. */
        public long getAd_id() {
            return ad_id;
        }

        public String getLog_extra() {
            return log_extra;
        }

        public List<ImageListBean> getImage_list() {
            return image_list;
        }

        public MiddleImageBean getMiddle_image() {
            return middle_image;
        }

        public List<LargeImageListBean> getLarge_image_list() {
            return large_image_list;
        }

        public static class ImageListBean {
            private String url;
            private List<UrlListBean> url_list;

            public String getUrl() {
                return url;
            }

            public List<UrlListBean> getUrl_list() {
                return url_list;
            }

            public static class UrlListBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }

        public static class MiddleImageBean {
            private String url;
            private List<UrlListBean> url_list;

            public String getUrl() {
                return url;
            }

            public List<UrlListBean> getUrl_list() {
                return url_list;
            }

            public static class UrlListBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }

        public static class LargeImageListBean {
            private String url;
            private List<UrlListBean> url_list;

            public String getUrl() {
                return url;
            }

            public List<UrlListBean> getUrl_list() {
                return url_list;
            }

            public static class UrlListBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
