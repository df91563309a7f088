/*
 * Parsed login response: status and message at the top level, and a ContentBean with the user's
 * uid, token, nickname, avatar and two int flags. All fields are read-only through getters.
 */
package com.bridavo.xjz.bean;

/**
 * 微信登录（login）：status 200 成功，其他失败，message 为原因
 */
public class LoginBean {
    private int status;
    private String message;
    private ContentBean content;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String uid;
        private String token;
        private String nickname;
        private String avatar;
        /**
         * 1 新用户
         */
        private int is_new;
        /**
         * 1 账号被封
         */
        private int is_seal;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIs_new() {
            return is_new;
        }

        public int getIs_seal() {
            return is_seal;
        }
    }
}
