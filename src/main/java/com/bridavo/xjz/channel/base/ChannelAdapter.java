/*
 * Declares what a channel grid needs from its adapter: grouped category data, creating and binding
 * holders, following holder lifecycle events, and restyling a holder for each of four states.
 */
package com.bridavo.xjz.channel.base;

import android.view.ViewGroup;

import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.channel.BaseHolder;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 频道适配器接口
 */
public interface ChannelAdapter<VH extends BaseHolder>
{
    /**
     * A LinkedHashMap keeps its groups in insertion order, so the group order follows the order
     * the map was filled in.
     */
    LinkedHashMap<String, List<CateBean>> getData();

    VH createViewHolder(ViewGroup parent, String text);

    void onBindViewHolder(VH holder);
    void onViewRecycled(VH holder);

    void onViewDetached(VH holder);
    void onViewAttached(VH holder);

    /**
     * 按频道的状态设置样式：普通、编辑、焦点、选中
     */
    void bindNormal(VH holder);
    void bindEdit(VH holder);
    void bindFocused(VH holder);
    void bindSelected(VH holder);
}
