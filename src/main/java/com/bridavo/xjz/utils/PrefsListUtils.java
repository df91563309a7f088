/*
 * Stores a list under a key in the private "list_prefs" preferences by Java-serializing it and
 * Base64-encoding the bytes; loadList reverses these steps. The cast in loadList is unchecked, so
 * a wrong element type only fails later, when the elements are used.
 */
package com.bridavo.xjz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bridavo.xjz.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表存取：列表序列化（ObjectOutputStream）后以 Base64 字符串存入 SharedPreferences，
 * 元素须实现 Serializable
 */
public class PrefsListUtils {

    private static final String PREF_NAME = "list_prefs";

    public static <T> void saveList(List<T> list, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copied into an ArrayList so the serialized object is always an ArrayList, whatever
            // List type the caller passed.
            out.writeObject(new ArrayList<>(list));
            out.close();
            // apply writes to disk in the background; a loadList right after this still sees the
            // new value, because it is held in memory.
            getPrefs().edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                    .apply();
        } catch (Exception e) {
            // Serialization errors, such as an element that is not serializable, are only logged,
            // and nothing is stored.
            e.printStackTrace();
        }
    }

    /**
     * 没有存过（或读取失败）时返回空列表
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> loadList(String key) {
        String data = getPrefs().getString(key, "");
        if (StringUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            List<T> list = (List<T>) in.readObject();
            in.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static SharedPreferences getPrefs() {
        return MyApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
