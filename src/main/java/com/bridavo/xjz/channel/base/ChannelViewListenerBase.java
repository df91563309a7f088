/*
 * Gives empty bodies to the click, long-click, data-loaded and data-cleared callbacks of
 * ChannelView.ChannelViewListener, so a subclass overrides only the events it needs.
 */
package com.bridavo.xjz.channel.base;

import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.channel.ChannelView;

import java.util.List;

public abstract class ChannelViewListenerBase implements ChannelView.ChannelViewListener
{
    @Override
    public void onItemClick(int position, CateBean data)
    {

    }

    @Override
    public void onItemLongClick(int position, CateBean data)
    {

    }

    @Override
    public void onDataLoaded(List<CateBean> myChannel)
    {

    }

    @Override
    public void onDataCleared()
    {

    }
}
