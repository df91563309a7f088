/*
 * A channel entry made of name, cate_id, type and es_type. It is Serializable so lists of it can
 * be stored locally, and the no-argument constructor leaves every field at its default for code
 * that fills them through setters.
 */
package com.bridavo.xjz.bean;

import java.io.Serializable;

/**
 * 频道（栏目），以序列化对象存入本地列表 "main" / "video"
 */
public class CateBean implements Serializable {
    private String name;
    private int cate_id;
    /**
     * 频道类型：1 固定，2 可移动（同 ChannelItem.TYPE_FIXED / TYPE_MOVABLE）
     */
    private int type;
    /**
     * es_type has only a getter, so it is fixed by the four-argument constructor.
     */
    private String es_type;

    public CateBean() {
    }

    public CateBean(String name, int cate_id, int type, String es_type) {
        this.name = name;
        this.cate_id = cate_id;
        this.type = type;
        this.es_type = es_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public String getEs_type() {
        return es_type;
    }
}
