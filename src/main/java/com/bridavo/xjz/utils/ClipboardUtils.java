/*
 * Copies text to the system clipboard through the application context, as a plain-text clip
 * labelled "text" that replaces the current primary clip.
 */
package com.bridavo.xjz.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bridavo.xjz.MyApplication;

public class ClipboardUtils {

    /**
     * 复制文本到剪贴板
     */
    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
