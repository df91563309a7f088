/*
 * Parsed notice response nested three levels deep: message, then info, then the notice itself with
 * type, title, content, image, url and check. Each level is a plain field with no default object,
 * so it stays null unless filled, and reaching a notice field means going through getMessage() and
 * getInfo() first.
 */
package com.bridavo.xjz.bean;

/**
 * 公告（noticeinfo）
 */
public class NoticeinfoBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            /**
             * 1 系统公告，2 平台公告，3 活动公告
             */
            private int type;
            private String title;
            private String content;
            private String image;
            private String url;
            /**
             * 1 弹出公告
             */
            private int check;

            public int getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }

            public int getCheck() {
                return check;
            }
        }
    }
}
