// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the multi-item entity interface.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
