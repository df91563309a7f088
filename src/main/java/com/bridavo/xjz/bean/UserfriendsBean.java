/*
 * Parsed friend-list response: MessageBean holds a count, the team's total money and a list of
 * InfoBean, one per friend. count is sent as its own field and is not derived from the size of
 * info, so the two are not guaranteed to match.
 */
package com.bridavo.xjz.bean;

import java.util.List;

/**
 * 我的好友（userfriends）
 */
public class UserfriendsBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private int count;
        private String team_money;
        private List<InfoBean> info;

        public int getCount() {
            return count;
        }

        public String getTeam_money() {
            return team_money;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean {
            /**
             * id is a String here, unlike the int ids in the article and video beans.
             */
            private String id;
            private String header;
            private String name;
            /**
             * type is a text label and type_code the numeric flag; they are separate fields and
             * nothing here keeps them in sync.
             */
            private String type;
            /**
             * 1 代理
             */
            private int type_code;
            private String amount;

            public String getId() {
                return id;
            }

            public String getHeader() {
                return header;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public int getType_code() {
                return type_code;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
