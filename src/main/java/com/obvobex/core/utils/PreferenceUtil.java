/*
 * Stores string values under a (type, field) key pair. When MmkvUtil.isSupport() is true, every
 * method hands the work to MmkvUtil. Otherwise it uses the preference table in the
 * com_obvobex_property.db SQLite database, opening a new helper and closing the database within
 * each call. Reads return null when no row matches or an error occurs. Inserts and deletes drop
 * any exception.
 */
package com.obvobex.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PreferenceUtil {

    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "preference";
    private static final String F_TYPE = "type";
    private static final String F_FIELD = "field";
    private static final String F_VALUE = "value";
    private static final String F_TIMESTAMP = "timestamp";

    public static void putString(Context context, String type, String field, String value) {
        if (MmkvUtil.isSupport()) {
            MmkvUtil.putString(context, type, field, value);
            return;
        }
        // Writes as an upsert: update the existing rows when hasString finds a match, otherwise
        // insert a new row. Because the table has no unique constraint, this check is what keeps a
        // pair to one row in normal use.
        if (hasString(context, type, field)) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(F_VALUE, value);
                values.put(F_TIMESTAMP, System.currentTimeMillis());
                // Replaces the value and refreshes the millisecond timestamp on every row whose
                // field and type both match. Field comes first in the clause, so the argument
                // array lists field before type.
                db.update(TABLE_NAME, values, F_FIELD + " = ? and " + F_TYPE + " = ?",
                        new String[]{String.valueOf(field), String.valueOf(type)});
            } finally {
                db.close();
            }
        } else {
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put(F_TYPE, type);
                    values.put(F_FIELD, field);
                    values.put(F_VALUE, value);
                    values.put(F_TIMESTAMP, System.currentTimeMillis());
                    // A new row records type, field, value and the current time. Insert failures,
                    // including a database that cannot be opened, are dropped without any signal
                    // to the caller.
                    db.insert(TABLE_NAME, null, values);
                } finally {
                    db.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static String getString(Context context, String type, String field) {
        if (MmkvUtil.isSupport()) {
            return MmkvUtil.getString(context, type, field);
        }
        String result = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            try {
                // Only the first matching row is read. If several rows share the pair, which one
                // comes first is not fixed by an ORDER BY.
                Cursor cursor = db.query(false, TABLE_NAME, null, F_FIELD + " = ? and " + F_TYPE + " = ?",
                        new String[]{String.valueOf(field), String.valueOf(type)}, null, null, null, null);
                try {
                    if (cursor.moveToNext()) {
                        try {
                            // An error while reading the column leaves result null, the same as a
                            // missing row.
                            result = cursor.getString(cursor.getColumnIndex(F_VALUE));
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } finally {
                db.close();
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void removeString(Context context, String type, String field) {
        if (MmkvUtil.isSupport()) {
            MmkvUtil.removeString(context, type, field);
            return;
        }
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            try {
                db.delete(TABLE_NAME, F_FIELD + " = ? and " + F_TYPE + " = ?",
                        new String[]{String.valueOf(field), String.valueOf(type)});
            } finally {
                db.close();
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean hasString(Context context, String type, String field) {
        if (MmkvUtil.isSupport()) {
            return MmkvUtil.hasString(context, type, field);
        }
        int count = 0;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            try {
                // Only the row count matters here. An error leaves count at 0, so putString then
                // takes the insert path.
                Cursor cursor = db.query(false, TABLE_NAME, null, F_FIELD + " = ? and " + F_TYPE + " = ?",
                        new String[]{String.valueOf(field), String.valueOf(type)}, null, null, null, null);
                try {
                    count = cursor.getCount();
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } finally {
                db.close();
            }
        } catch (Exception ignored) {
        }
        return count > 0;
    }

    /**
     * Schema holder for the fallback store. onUpgrade does nothing, which is enough while
     * DB_VERSION stays 1.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "com_obvobex_property.db", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // type and field must be non-null but are not unique together. value may be null, and
            // timestamp holds System.currentTimeMillis() from the last write.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + F_TYPE + " TEXT NOT NULL,"
                    + F_FIELD + " TEXT NOT NULL,"
                    + F_VALUE + " TEXT, "
                    + F_TIMESTAMP + " INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }

    }

}
