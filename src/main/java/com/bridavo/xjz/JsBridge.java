/*
 * Exposes one method to page JavaScript through @JavascriptInterface; android_func shows the given
 * text as a long Toast on the stored context.
 */
package com.bridavo.xjz;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JsBridge {
    Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void android_func(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
