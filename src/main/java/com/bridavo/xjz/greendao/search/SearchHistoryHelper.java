/*
 * Stores search history in a local SQLite table through one lazily created helper. Every static
 * method calls getDb, which builds the helper from the application context on first use and then
 * returns a writable database. Rows come back newest first because the query sorts by the
 * autoincrement id, descending. insert never checks for duplicates, and deleteByName removes every
 * row with that exact keyword.
 */
package com.bridavo.xjz.greendao.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridavo.xjz.MyApplication;
import com.bridavo.xjz.greendao.Bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史，存在 SQLite 的 search_history 表里；getAll 按插入先后倒序（最新的在前）
 */
public class SearchHistoryHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "search_history.db";
    private static final String TABLE = "search_history";
    /**
     * Shared by all the static calls and created only inside getDb, under the class lock.
     */
    private static SearchHistoryHelper instance;

    private SearchHistoryHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * synchronized so two threads calling at first use cannot build two helpers; later calls reuse
     * the same instance.
     */
    private static synchronized SQLiteDatabase getDb() {
        if (instance == null) {
            instance = new SearchHistoryHelper(MyApplication.getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, keyWords TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<SearchBean> getAll() {
        List<SearchBean> list = new ArrayList<>();
        // The columns are requested in a fixed order, so indexes 0, 1 and 2 below map to id,
        // keyWords and type.
        Cursor cursor = getDb().query(TABLE, new String[]{"id", "keyWords", "type"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            SearchBean bean = new SearchBean();
            bean.setId(cursor.getLong(0));
            bean.setKeyWords(cursor.getString(1));
            bean.setType(cursor.getInt(2));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    public static void insert(SearchBean bean) {
        ContentValues values = new ContentValues();
        values.put("keyWords", bean.getKeyWords());
        values.put("type", bean.getType());
        // id is left out, so SQLite assigns the next autoincrement value.
        getDb().insert(TABLE, null, values);
    }

    public static void deleteByName(String keyWords) {
        getDb().delete(TABLE, "keyWords = ?", new String[]{keyWords});
    }

    public static void deleteAll() {
        getDb().delete(TABLE, null, null);
    }
}
