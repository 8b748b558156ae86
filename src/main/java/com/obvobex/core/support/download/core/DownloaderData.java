/*
 * Keeps one download's progress map, from integer ids to long values, as a single text row in an
 * SQLite table, where the row is found by matching its field column to the key given at
 * construction. Values are written as the text "id@value@id@value@" and parsed back the same way.
 * setData first calls hasData, then updates the row or inserts a new one. getData returns an empty
 * map when no row is found or reading fails. Each public operation opens its own database through
 * DatabaseHelper and closes it before returning.
 */
package com.obvobex.core.support.download.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloaderData {
    /**
     * Passed to DatabaseHelper, whose onUpgrade is empty, so raising it leaves the existing table
     * as it is.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "download";
    private static final String F_FIELD = "field";
    private static final String F_VALUE = "value";
    private static final String F_TIMESTAMP = "timestamp";

    private Context mContext;
    private String mKey;

    /**
     * The key is the only filter in every query, update and delete, so two instances with the same
     * key share one row.
     */
    DownloaderData(Context context, String key) {
        mContext = context;
        mKey = key;
    }

    /**
     * 设置数据
     */
    void setData(Map<Integer, Long> value) {
        // hasData opens and closes a separate connection before this one is opened. An update
        // changes every row that matches the key, but an insert adds a new row.
        if (hasData()) {
            DatabaseHelper helper = new DatabaseHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(F_VALUE, toString(value));
                values.put(F_TIMESTAMP, System.currentTimeMillis());
                db.update(TABLE_NAME, values, F_FIELD + " = ?", new String[]{mKey});
            } finally {
                db.close();
            }
        } else {
            // Errors are swallowed on the insert path only; on the update path they reach the
            // caller.
            try {
                DatabaseHelper helper = new DatabaseHelper(mContext);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put(F_FIELD, mKey);
                    values.put(F_VALUE, toString(value));
                    values.put(F_TIMESTAMP, System.currentTimeMillis());
                    db.insert(TABLE_NAME, null, values);
                } finally {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取数据
     *
     * @return value
     */
    Map<Integer, Long> getData() {
        Map<Integer, Long> value = new ConcurrentHashMap<>();
        try {
            DatabaseHelper helper = new DatabaseHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            // All columns are selected, but only the value column of the first matching row is
            // read.
            Cursor cursor = db.query(false, TABLE_NAME, null, F_FIELD + " = ?", new String[]{mKey}, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    try {
                        String val = cursor.getString(cursor.getColumnIndex(F_VALUE));
                        // If parsing fails, value stays as the empty map created above.
                        value = toData(val);
                    } catch (Exception e) {
                    }
                    // Any further rows with the same key are ignored.
                    break;
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * 删除数据
     */
    void deleteData() {
        try {
            DatabaseHelper helper = new DatabaseHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.delete(TABLE_NAME, F_FIELD + " = ?", new String[]{mKey});
            } finally {
                db.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 判断数据是否已经存在
     *
     * @return 判断数据是否已经存在
     */
    private boolean hasData() {
        // If the query fails, count stays 0, so an error is read as no row and setData inserts.
        int count = 0;
        try {
            DatabaseHelper helper = new DatabaseHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query(false, TABLE_NAME, null, F_FIELD + " = ?", new String[]{mKey}, null, null, null, null);
            try {
                count = cursor.getCount();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
        }
        return count > 0;
    }

    private Map<Integer, Long> toData(String val) {
        Map<Integer, Long> value = new ConcurrentHashMap<>();
        if (val != null) {
            // For "1@100@2@200@", String.split drops the trailing empty item, giving four parts
            // and the map {1=100, 2=200}. An unpaired last part is skipped because the loop runs
            // length / 2 times.
            String[] vals = val.split("@");
            for (int i = 0; i < vals.length / 2; i++) {
                value.put(Integer.parseInt(vals[i * 2]), Long.parseLong(vals[i * 2 + 1]));
            }
        }
        return value;
    }

    private String toString(Map<Integer, Long> value) {
        StringBuilder buf = new StringBuilder();
        // A null or empty map gives "". toData splits that into one part, makes zero loop passes
        // and returns an empty map.
        if (value != null && value.size() > 0) {
            for (Map.Entry<Integer, Long> entry : value.entrySet()) {
                buf.append(entry.getKey());
                buf.append("@");
                buf.append(entry.getValue());
                buf.append("@");
            }
        }
        return buf.toString();
    }

    /**
     * Every instance opens the same database file, and onCreate runs only when that file does not
     * yet exist.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "com_obvobex_download.db", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // field is not unique here; setData's hasData check is what usually keeps one row per
            // key.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + F_FIELD + " TEXT NOT NULL,"
                    + F_VALUE + " TEXT, "
                    + F_TIMESTAMP + " INTEGER"
                    + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
