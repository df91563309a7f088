/*
 * Immutable event object; the one-argument constructor leaves pos at 0, so only events built with
 * the two-argument form carry a tab position.
 */
package com.bridavo.xjz.bean;

/**
 * EventBus 事件：name 区分事件，pos 为 "selector" 事件要切换的底部标签（1 首页，3 收徒，4 我的）
 */
public class EventBean {
    private String name;
    private int pos;

    public EventBean(String name) {
        this.name = name;
    }

    public EventBean(String name, int pos) {
        this.name = name;
        this.pos = pos;
    }

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }
}
