/*
 * Holds one channel's CateBean with its point on screen, group index and position, plus two type
 * constants.
 */
package com.bridavo.xjz.channel;

import android.graphics.PointF;

import com.bridavo.xjz.bean.CateBean;

/**
 * 可定制频道模型
 * <p>
 * ChannelItem
 *
 */
class ChannelItem {

    static final int TYPE_FIXED = 1;
    static final int TYPE_MOVABLE = 2;

    PointF location;
    CateBean bean;
    int groupIndex;

    //记录位置信息
    int position;

}
