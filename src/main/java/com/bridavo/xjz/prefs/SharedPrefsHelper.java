/*
 * Stores and reads single values in a named SharedPreferences file, choosing the typed accessor
 * from the runtime class of the value argument. saveValue writes with commit, so it blocks until
 * the write completes, and returns the simple class name it detected. getValue uses the passed
 * value both to choose the type and as the default.
 */
package com.bridavo.xjz.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridavo.xjz.MyApplication;

public class SharedPrefsHelper {

    public static String saveValue(String key, Object value, String preferName) {
        Context context = MyApplication.getContext();
        // value must not be null. Its simple name picks the branch: String, Integer, Boolean,
        // Float or Long are stored, any other type is skipped, and commit still runs.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
        // A caller can compare this name with the five handled names to tell whether anything was
        // written.
        return type;
    }


    public static Object getValue(String key, Object value, String preferName) {
        Context context = MyApplication.getContext();
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferName, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) value);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) value);
        }

        // Returns null when the default's type is not one of the five handled.
        return null;
    }

}
