/*
 * Parsed article-detail response: one ContentBean with the title, add_time, HTML body, money,
 * price and image. All fields are read-only and arrive as strings, including the amounts.
 */
package com.bridavo.xjz.bean;

/**
 * 文章详情（w_ny）
 */
public class W_nyBean {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String title;
        private String add_time;
        /**
         * 文章正文 HTML
         */
        private String content;
        private String money;
        private String price;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getContent() {
            return content;
        }

        public String getMoney() {
            return money;
        }

        public String getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }
    }
}
