/*
 * Backs content resolver calls with an in-memory SQLite database whose tables are made in
 * onCreate. Query, insert, update and delete each take their table from the first path segment.
 * Update and delete filter only by a trailing row id and ignore the caller's selection, so without
 * an id they change every row. Query orders rows by _id whatever order is asked.
 */
package com.obvobex.core.apis;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's calendar and contacts providers for the tests: one SQLite table per first path
 * segment (content://com.android.calendar/events/7 is row 7 of "events"; without a row id a query
 * takes the caller's selection).
 */
public class TableProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // An in-memory database, so each provider instance starts empty.
        mDb = SQLiteDatabase.create(null);
        // Columns other than _id have no declared type, so SQLite stores whatever value type the
        // app puts in.
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name, account_name, account_type,"
                + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events,"
                + " calendar_timezone, ownerAccount, canOrganizerRespond)");
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title, description, eventLocation,"
                + " calendar_id, dtstart, dtend, hasAlarm, eventTimezone)");
        mDb.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id, minutes, method)");
        mDb.execSQL("CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id, name, value)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name, data1)");
        return true;
    }

    private static String where(Uri uri) {
        String last = uri.getLastPathSegment();
        // A trailing all-digit segment counts as a row id only after a table name: events/7 gives
        // _id = 7, while events alone gives null.
        return uri.getPathSegments().size() > 1 && last.matches("\\d+") ? "_id = " + last : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String where = where(uri);
        return mDb.query(uri.getPathSegments().get(0), projection, where != null ? where : selection,
                where != null ? null : args, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any query string on the call URI is dropped and the new row id appended, so an insert
        // into events that gets row 3 answers .../events/3.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), mDb.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(uri.getPathSegments().get(0), values, where(uri), null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(uri.getPathSegments().get(0), where(uri), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
