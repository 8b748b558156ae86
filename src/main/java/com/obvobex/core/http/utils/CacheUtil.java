/*
 * Key-value byte cache kept in one SQLite table, where each row holds a text field, a BLOB value
 * and the write time in epoch milliseconds. Every public method builds a new DatabaseHelper, opens
 * the database and closes it before returning, so no connection is held between calls. setCache
 * asks hasCache first to choose between updating existing rows and inserting a new one. Most paths
 * swallow exceptions and fall back to null, 0 or no change, so a failure looks the same as an
 * empty cache.
 */
package com.obvobex.core.http.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheUtil {

    /**
     * Table and column names used in queries; they must match the literal CREATE TABLE text in
     * DatabaseHelper.onCreate.
     */
    private static final String TABLE_NAME = "cache";
    private static final String F_FIELD = "field";
    private static final String F_VALUE = "value";
    private static final String F_TIMESTAMP = "timestamp";

    /**
     * Passed to SQLiteOpenHelper; raising it above the stored schema version makes the framework
     * call onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /**
     * Replaces the value of every row with this field when one exists, otherwise inserts a single
     * new row; the timestamp is set to the current time either way.
     */
    public static void setCache(Context context, String field, byte[] value) {
        // hasCache opens and closes its own connection and reports false if its query fails, so a
        // failed check falls through to an insert.
        if (hasCache(context, field)) {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put(F_VALUE, value);
                updateValues.put(F_TIMESTAMP, System.currentTimeMillis());
                // A null field becomes the text "null" here through String.valueOf, so it matches
                // only rows stored under that text.
                database.update(TABLE_NAME, updateValues, F_FIELD + " = ?", new String[]{String.valueOf(field)});
            } finally {
                // Runs even if update throws; exceptions in this branch are not caught and reach
                // the caller, unlike the insert branch.
                database.close();
            }
        } else {
            try {
                SQLiteOpenHelper helper = new DatabaseHelper(context);
                SQLiteDatabase database = helper.getWritableDatabase();
                try {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put(F_FIELD, field);
                    insertValues.put(F_VALUE, value);
                    insertValues.put(F_TIMESTAMP, System.currentTimeMillis());
                    // insert returns the new row id or -1 on failure; the result is ignored, so a
                    // failed insert passes silently.
                    database.insert(TABLE_NAME, null, insertValues);
                } finally {
                    database.close();
                }
            } catch (Exception ex) {
                //Do not handle anything
            }
        }
    }

    /**
     * Returns the BLOB stored under field, or null when no row matches, the stored value is null,
     * or any step throws; only the first row the cursor yields is read.
     */
    public static byte[] getCache(Context context, String field) {
        byte[] result = null;
        try {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor cursor = database.query(false,
                    TABLE_NAME,
                    null,
                    F_FIELD + " = ?",
                    new String[]{String.valueOf(field)},
                    null,
                    null,
                    null,
                    null);
            try {
                // The cursor starts before the first row, so one moveToNext reaches the first
                // match; false means no match and result stays null.
                if (cursor.moveToNext()) {
                    try {
                        // getColumnIndex returns -1 for an unknown column, in which case getBlob
                        // throws and this inner catch keeps result null.
                        result = cursor.getBlob(cursor.getColumnIndex(F_VALUE));
                    } catch (Exception ex) {
                        //Do not handle anything
                    }
                }
            } finally {
                // The cursor is closed before the database it was read from.
                if (!cursor.isClosed()) cursor.close();
                database.close();
            }
        } catch (Exception ex) {
            //Do not handle anything
        }
        return result;
    }

    /**
     * Counts all rows; returns 0 both for an empty table and when opening or querying fails.
     */
    public static int countCache(Context context) {
        int result = 0;
        try {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor cursor = database.query(false,
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            try {
                result = cursor.getCount();
            } finally {
                if (!cursor.isClosed()) cursor.close();
                database.close();
            }
        } catch (Exception ex) {
            //Do not handle anything
        }
        return result;
    }

    /**
     * Deletes every row whose field matches; a field with no rows changes nothing, and failures
     * are swallowed.
     */
    public static void removeCache(Context context, String field) {
        try {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            try {
                database.delete(TABLE_NAME, F_FIELD + " = ?", new String[]{String.valueOf(field)});
            } finally {
                database.close();
            }
        } catch (Exception ex) {
            //Do not handle anything
        }
    }

    /**
     * Deletes all rows, since a null where clause matches everything; the table and its
     * AUTOINCREMENT counter remain.
     */
    public static void clear(Context context) {
        try {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            try {
                database.delete(TABLE_NAME, null, null);
            } finally {
                database.close();
            }
        } catch (Exception ex) {
            //Do not handle anything
        }
    }

    /**
     * Used by setCache to pick update or insert; true when at least one row matches, e.g. two rows
     * sharing a field give count 2 and true, while a failure leaves count at 0 and gives false.
     */
    private static boolean hasCache(Context context, String field) {
        int count = 0;
        try {
            SQLiteOpenHelper helper = new DatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor cursor = database.query(false,
                    TABLE_NAME,
                    null,
                    F_FIELD + " = ?",
                    new String[]{String.valueOf(field)},
                    null,
                    null,
                    null,
                    null);
            try {
                count = cursor.getCount();
            } finally {
                if (!cursor.isClosed()) cursor.close();
                database.close();
            }
        } catch (Exception ex) {
            //Do not handle anything
        }
        return count > 0;
    }


    /**
     * The framework runs onCreate only when the database file does not exist yet, on the first
     * getWritableDatabase call.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "con_obvobex_http", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // field has no UNIQUE constraint, so keeping one row per field depends on setCache
            // checking hasCache before inserting.
            db.execSQL("CREATE TABLE IF NOT EXISTS cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, field TEXT NOT NULL," +
                    "value BLOB, timestamp INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    }
}
