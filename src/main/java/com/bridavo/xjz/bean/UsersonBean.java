/*
 * Parsed earnings response for invited users: today's, total and last earnings, each returned as
 * the string the response carried.
 */
package com.bridavo.xjz.bean;

/**
 * 收徒收益（userson）
 */
public class UsersonBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private String day_money;
        private String all_money;
        private String last_money;

        public String getDay_money() {
            return day_money;
        }

        public String getAll_money() {
            return all_money;
        }

        public String getLast_money() {
            return last_money;
        }
    }
}
