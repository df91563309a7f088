/*
 * Gives empty bodies to the four holder lifecycle callbacks, so a subclass only writes data
 * access, holder creation and the four state-binding methods.
 */
package com.bridavo.xjz.channel.base;

import com.bridavo.xjz.channel.BaseHolder;

/**
 * 频道适配器抽象类，方法给了默认实现
 */
public abstract class ChannelAdapterBase<VH extends BaseHolder> implements ChannelAdapter<VH>
{
    @Override
    public void onBindViewHolder(VH holder)
    {

    }

    @Override
    public void onViewRecycled(VH holder)
    {

    }

    @Override
    public void onViewDetached(VH holder)
    {

    }

    @Override
    public void onViewAttached(VH holder)
    {

    }
}
