/*
 * Read-only holder for the share request an H5 page passes in: a type code, the item id, and the
 * image and title to share.
 */
package com.bridavo.xjz.bean;

/**
 * H5 页面通过 android_func 传来的分享参数
 */
public class BaseShareBean {
    private int type;
    private int id;
    private String img;
    private String title;

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
