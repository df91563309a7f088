/*
 * Parsed friend-detail response: one MessageBean with the friend's header, name, last_time and
 * three money amounts, plus a list of MoneyBean tasks. The amounts arrive as strings and are
 * returned unchanged, so any arithmetic on them needs parsing first.
 */
package com.bridavo.xjz.bean;

import java.util.List;

/**
 * 好友详情（friendinfo）
 */
public class FriendinfoBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private String header;
        private String name;
        private String last_time;
        private String nowmoney;
        private String lastmoney;
        private String allmoney;
        /**
         * 四项奖励任务，依次对应状态 1~4
         */
        private List<MoneyBean> money;

        public String getHeader() {
            return header;
        }

        public String getName() {
            return name;
        }

        public String getLast_time() {
            return last_time;
        }

        public String getNowmoney() {
            return nowmoney;
        }

        public String getLastmoney() {
            return lastmoney;
        }

        public String getAllmoney() {
            return allmoney;
        }

        public List<MoneyBean> getMoney() {
            return money;
        }

        public static class MoneyBean {
            /**
             * 0 未获得，其他 已获得
             */
            private int task;

            public int getTask() {
                return task;
            }
        }
    }
}
