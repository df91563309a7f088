/*
 * Plain holder for one search-history row: the keyword, the type, and the row id that
 * SearchHistoryHelper fills in when it reads the table.
 */
package com.bridavo.xjz.greendao.Bean;

/**
 * 一条搜索历史：关键字和类型，id 由数据库生成
 */
public class SearchBean {

    private Long id;
    private String keyWords;
    private int type;

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
