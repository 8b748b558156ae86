// Stand-in for an internal of the Getui push SDK (com.igexin.push, which no registry serves): the config store the
// tasks in this package write to. A value goes under its code into the "config" table of the task's database.
package com.igexin.push.core.c;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.igexin.push.util.EncryptUtils;

import java.nio.charset.StandardCharsets;

public class h {
    private static final String TAG = "GetuiConfig";
    private static final h INSTANCE = new h();

    private int written;

    public static h a() {
        return INSTANCE;
    }

    public static void access$2400(h store, SQLiteDatabase db, int code, String value) {
        store.put(db, code, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public static void access$2500(h store, SQLiteDatabase db, int code, byte[] value) {
        store.put(db, code, value);
    }

    /** The text's bytes, passed through EncryptUtils. */
    public static byte[] access$2600(h store, String value) {
        return value == null ? null : EncryptUtils.getBytesEncrypted(value.getBytes(StandardCharsets.UTF_8));
    }

    /** Called when a task has written a full set of values. */
    public synchronized void h() {
        Log.d(TAG, "config saved, " + written + " values written");
    }

    private synchronized void put(SQLiteDatabase db, int code, byte[] value) {
        if (db == null) {
            Log.w(TAG, "no database, value " + code + " not stored");
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS config (id INTEGER PRIMARY KEY, value BLOB)");
        ContentValues row = new ContentValues();
        row.put("id", code);
        row.put("value", value);
        db.replace("config", null, row);
        written++;
    }
}
