// Stand-in for Youth Banner 1.x (com.youth.banner, not served): loads one banner image into the page's view.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    /** path is the entry of the banner's image list; imageView is the page's ImageView. */
    public abstract void displayImage(Context context, Object path, View imageView);
}
