/*
 * Parsed profile response: MessageBean holds the agent level in check and an InfoBean with the
 * invite code, three money amounts, the mobile number and the is_art flag. Everything is read-only
 * through getters.
 */
package com.bridavo.xjz.bean;

/**
 * 个人中心用户信息（Userindex）
 */
public class UserUndexBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        /**
         * 代理：0 非代理，1 核心代理，4 高级代理
         */
        private int check;
        private InfoBean info;

        public int getCheck() {
            return check;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            /**
             * 邀请码
             */
            private String code;
            /**
             * amount, balance and day_money arrive as strings and are returned unchanged, so any
             * numeric use needs parsing first.
             */
            private String amount;
            private String balance;
            private String day_money;
            private String mobile;
            /**
             * 1 有上传的文章
             */
            private int is_art;

            public String getCode() {
                return code;
            }

            public String getAmount() {
                return amount;
            }

            public String getBalance() {
                return balance;
            }

            public String getDay_money() {
                return day_money;
            }

            public String getMobile() {
                return mobile;
            }

            public int getIs_art() {
                return is_art;
            }
        }
    }
}
