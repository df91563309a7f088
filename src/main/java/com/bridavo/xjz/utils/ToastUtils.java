/*
 * Shows short or long toasts through the application context, so callers need no Activity, and
 * passes the text to Toast.makeText unchanged.
 */
package com.bridavo.xjz.utils;

import android.widget.Toast;

import com.bridavo.xjz.MyApplication;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
