/*
 * Parsed column list: each ContentBean pairs a numeric id with its display name, which arrives in
 * the field called content rather than name.
 */
package com.bridavo.xjz.bean;

import java.util.List;

/**
 * 栏目列表（w_navigation 文章栏目，v_navigation 视频栏目）
 */
public class NavigationBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private int id;
        /**
         * 栏目名称
         */
        private String content;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
