/*
 * Holds a parsed video-list response as three lists of ContentBean entries: the regular content,
 * top and top_content sections. ContentBean equality and hash use only id, so sets and duplicate
 * checks treat two entries with the same id as one entry even when their other fields differ.
 */
package com.bridavo.xjz.bean;

import java.util.List;

/**
 * 视频列表（artc）
 */
public class ArtcBean {
    private List<ContentBean> content;
    private List<ContentBean> top;
    private List<ContentBean> top_content;

    public List<ContentBean> getContent() {
        return content;
    }

    public List<ContentBean> getTop() {
        return top;
    }

    public List<ContentBean> getTop_content() {
        return top_content;
    }

    public static class ContentBean {
        private int id;
        private String title;
        private String image;
        private String video_time;
        private String money;
        private String price;
        private int top;
        private int show;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getVideo_time() {
            return video_time;
        }

        public String getMoney() {
            return money;
        }

        public String getPrice() {
            return price;
        }

        public int getTop() {
            return top;
        }

        public int getShow() {
            return show;
        }

        /**
         * The only setter in this type, so show is the one field callers can change after parsing.
         */
        public void setShow(int show) {
            this.show = show;
        }

        /**
         * 列表去重按 id 判断
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ContentBean)) {
                return false;
            }
            // Compares id alone and ignores title, image, money and the rest, so a refreshed copy
            // of an entry equals the old one.
            return id == ((ContentBean) o).id;
        }

        @Override
        public int hashCode() {
            // Returns id itself so hashCode agrees with equals: equal ids always give equal
            // hashes.
            return id;
        }
    }
}
