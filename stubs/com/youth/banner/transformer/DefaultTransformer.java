// Stand-in for Youth Banner 1.x (com.youth.banner, not served): the default page animation, the ViewPager's
// own slide.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
