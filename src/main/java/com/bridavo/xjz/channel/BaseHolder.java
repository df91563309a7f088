/*
 * Base for holders that keep the item view they wrap.
 */
package com.bridavo.xjz.channel;

import android.view.View;

public abstract class BaseHolder {

    View itemView;

    public BaseHolder(View itemView) {
        this.itemView = itemView;
    }
}
