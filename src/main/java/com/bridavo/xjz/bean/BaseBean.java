/*
 * One shared response shape for several requests. Every field is read-only through its getter, and
 * a field that a given response does not carry keeps Java's default, 0 for ints and null for
 * strings, unless a parser sets it.
 */
package com.bridavo.xjz.bean;

/**
 * 通用返回：status/message，以及 read（分享链接）、Urlback（邀请链接）、get_version（版本）各自用到的字段
 */
public class BaseBean {
    /**
     * status and message are common to all responses; the remaining fields depend on which request
     * produced the object.
     */
    private int status;
    private String message;
    private String url;
    private String domain;
    private int check;
    private int addid;
    private String ad_online;
    private String state;
    private String address;
    private String versionName;
    private String hints;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getDomain() {
        return domain;
    }

    public int getCheck() {
        return check;
    }

    public int getAddid() {
        return addid;
    }

    public String getAd_online() {
        return ad_online;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getHints() {
        return hints;
    }
}
