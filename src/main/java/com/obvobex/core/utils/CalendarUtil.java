/*
 * Keeps app-owned events in the Android system calendar, finding each one by a key/value pair
 * stored as an extended property on the event. setEvent scans all extended-property rows. If a
 * row's name equals key and its value equals value, the event already exists, and its fields are
 * rewritten only when the title, description, start or end differs. If no row matches,
 * addCalendarEvent finds or creates the local calendar account, inserts the event, attaches an
 * alert reminder and then writes the key/value property that later setEvent and deleteEvent calls
 * look up. deleteEvent runs the same scan and deletes each matched event.
 */
package com.obvobex.core.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * All members are static. The constants below identify the local calendar account that new events
 * are attached to.
 */
public class CalendarUtil {

    // 已知的日历提供帐户的网址
    private static final String CALENDER_URL = "content://com.android.calendar/calendars";
    // 已知的日历事件提供的帐户的网址
    private static final String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    // 已知的日历提醒提供帐户的网址
    private static final String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";
    // 已知的日历名称
    private static final String CALENDARS_NAME = "sample";
    // 已知的日历帐号
    private static final String CALENDARS_ACCOUNT_NAME = "app.sample.example";
    // 已知的日历提供帐户类型
    private static final String CALENDARS_ACCOUNT_TYPE = "com.sample.app";
    // 已知的日历显示名称
    private static final String CALENDARS_DISPLAY_NAME = "sample.example";

    /**
     * 添加/更新到系统日历
     */
    @SuppressLint("MissingPermission")
    public static void setEvent(Context context, String key, String value, String title, String description,
                                String location, long start, long end, int before) {
        // A null context, key, value, title or description makes the call a silent no-op, so
        // nothing is inserted or updated. location may be null; it is put into ContentValues
        // unchanged.
        if (context == null || key == null || value == null || title == null || description == null) {
            return; // 参数不完整
        }
        Cursor cursor = null;
        try {
            // The query has no selection, so every extended-property row in the provider is
            // returned and key/value matching is done row by row in Java.
            cursor = context.getContentResolver().query(
                    CalendarContract.ExtendedProperties.CONTENT_URI,
                    null, null, null, null);
            // A null cursor means the provider could not be queried, and the method returns
            // without adding anything.
            if (cursor == null || cursor.getCount() < 0) {
                return; // 无权限无法查询日历
            }
            // This is set once any row matches, which stops the insert at the end from duplicating
            // the event. If several rows match, each one gets its own update check.
            boolean updated = false;
            // On an empty cursor, moveToFirst leaves it past the last row. The loop body is then
            // skipped, updated stays false and a new event is inserted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.NAME));
                // An empty key or value never matches a row, so a call with one always goes to
                // addCalendarEvent.
                if (!TextUtils.isEmpty(key) && key.equals(name)) {
                    String propertyValue = cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.VALUE));
                    if (!TextUtils.isEmpty(value) && value.equals(propertyValue)) {
                        long eventId = cursor.getLong(cursor.getColumnIndex(
                                CalendarContract.ExtendedProperties.EVENT_ID));

                        // Builds events/<eventId> from the property's EVENT_ID, which addresses
                        // the single event that owns this key/value pair.
                        Uri uri = ContentUris.withAppendedId(Uri.parse(
                                CALENDER_EVENT_URL), eventId);

                        // 查询
                        Cursor eventCursor = null;
                        try {
                            eventCursor = context.getContentResolver().query(uri,
                                    null, null, null, null);

                            // If the event row no longer exists (count 0), nothing is updated, but
                            // updated is still set below, so no new event is inserted for this
                            // pair.
                            if (eventCursor != null && eventCursor.getCount() > 0) {
                                eventCursor.moveToFirst();
                                String oldTitle = eventCursor.getString(eventCursor.getColumnIndex(
                                        CalendarContract.Events.TITLE));
                                String oldDescription = eventCursor.getString(eventCursor.getColumnIndex(
                                        CalendarContract.Events.DESCRIPTION));
                                // DTSTART and DTEND are read as strings and compared with
                                // String.valueOf(start) and String.valueOf(end). For example, a
                                // stored "3600000" and a start of 3600000 count as unchanged.
                                String oldStart = eventCursor.getString(eventCursor.getColumnIndex(
                                        CalendarContract.Events.DTSTART));
                                String oldEnd = eventCursor.getString(eventCursor.getColumnIndex(
                                        CalendarContract.Events.DTEND));
                                // 更新
                                if (!title.equals(oldTitle) || !String.valueOf(start).equals(oldStart)
                                        || !String.valueOf(end).equals(oldEnd) || !description.equals(oldDescription)) {
                                    // Location is not compared above, so a change to location
                                    // alone triggers no update, but any update that does run
                                    // rewrites location too. The reminder minutes (before) are
                                    // never changed for an existing event.
                                    ContentValues values = new ContentValues();
                                    values.put(CalendarContract.Events.TITLE, title);
                                    values.put(CalendarContract.Events.DESCRIPTION, description);
                                    values.put(CalendarContract.Events.EVENT_LOCATION, location);
                                    values.put(CalendarContract.Events.DTSTART, start);
                                    values.put(CalendarContract.Events.DTEND, end);

                                    context.getContentResolver().update(uri, values,
                                            null, null);
                                }
                            }
                        } finally {
                            // The per-event cursor is closed even if update throws, before the
                            // outer scan moves to the next row.
                            if (eventCursor != null && !eventCursor.isClosed()) {
                                eventCursor.close();
                            }
                        }
                        updated = true;
                    }
                }
                cursor.moveToNext();
            }
            // A new event is created only when no property row matched, and before is passed
            // through as the reminder lead time.
            if (!updated) {
                addCalendarEvent(context, key, value, title, description, location, start, end, before);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 从系统日历删除
     */
    @SuppressLint("MissingPermission")
    public static int deleteEvent(Context context, String key, String value) {
        // The result stays -1 when the query fails or no row matches. Otherwise it holds the row
        // count of the last delete, so with several matches the earlier counts are overwritten.
        int deletedRows = -1;
        Cursor cursor = null;
        try {
            // This is the same full extended-property scan as setEvent. A null key or value
            // matches nothing because of the isEmpty guards, so the result is -1.
            cursor = context.getContentResolver().query(
                    CalendarContract.ExtendedProperties.CONTENT_URI,
                    null, null, null, null);
            if (cursor == null || cursor.getCount() < 0) {
                return deletedRows; // 无权限无法查询日历
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.NAME));
                if (!TextUtils.isEmpty(key) && key.equals(name)) {
                    String propertyValue = cursor.getString(cursor.getColumnIndex(CalendarContract.ExtendedProperties.VALUE));
                    if (!TextUtils.isEmpty(value) && value.equals(propertyValue)) {
                        long eventId = cursor.getLong(cursor.getColumnIndex(
                                CalendarContract.ExtendedProperties.EVENT_ID));
                        Uri uri = ContentUris.withAppendedId(Uri.parse(
                                CALENDER_EVENT_URL), eventId);
                        deletedRows = context.getContentResolver().delete(uri, null, null);
                    }
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return deletedRows;
    }

    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     * 获取账户成功返回账户 id，否则返回 -1
     */
    private static long checkAndAddCalendarAccount(Context context) {
        // An existing account is looked up first and reused, so each call does not add another
        // calendar.
        long accountId = checkCalendarAccount(context);
        if (accountId >= 0) {
            return accountId;
        } else {
            // After the insert, the account is queried again and the queried id is preferred. If
            // that lookup still finds nothing, the id parsed from the insert URI is used. The
            // result is -1 only when the insert returned null.
            long temp = addCalendarAccount(context);
            if (temp >= 0) {
                long accountId2 = checkCalendarAccount(context);
                if (accountId2 == -1) {
                    return temp;
                } else {
                    return accountId2;
                }
            }
            return -1;
        }
    }

    /**
     * 检查是否存在本应用的日历账户，有则返回账户 id，否则返回 -1
     */
    private static int checkCalendarAccount(Context context) {
        Cursor cursor = null;
        try {
            // Matches on both the account name and type constants, which are the same pair that
            // addCalendarAccount inserts.
            cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                    CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                    new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
            if (cursor == null) { // 查询返回空值
                return -1;
            }
            int count = cursor.getCount();
            // If several calendars match, the first row's _ID is used. It is read as an int, and
            // checkAndAddCalendarAccount widens it to long.
            if (count > 0) { // 存在本应用的账户，返回其 id
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 添加日历账户，账户创建成功则返回账户 id，否则返回 -1
     */
    private static long addCalendarAccount(Context context) {
        // The calendar's time zone is captured once, from the device default at creation time.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // Calendars can only be inserted by a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER plus the same account name and type as the values above.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the trailing numeric segment of the returned row URI, so .../calendars/5
        // gives 5.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 向日历添加事件
     */
    private static void addCalendarEvent(Context context, String key, String value, String title, String description,
                                         String location, long start, long end, int before) {
        // 获取日历账户的 id && 有效性判断
        long calendarId = checkAndAddCalendarAccount(context);
        // Without a calendar id, no event, reminder or property is written.
        if (calendarId < 0) {
            return;
        }
        // start is passed through a Calendar and read back, so startCalTime equals start. DTEND
        // uses end directly.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        long startCalTime = calendar.getTime().getTime();

        // DTSTART and DTEND are absolute milliseconds, while the event time zone is fixed to
        // Asia/Shanghai whatever the device zone is.
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // 插入事件的地址和日历账户的 id，即上面返回的 id
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, startCalTime);
        event.put(CalendarContract.Events.DTEND, end);

        // 设置它有一个闹钟
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // 设置事件时区
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        // 獲取資料id
        Uri newEvent = context.getContentResolver().insert(
                Uri.parse(CALENDER_EVENT_URL), event);
        if (newEvent == null) { // 添加日历事件失败直接返回
            return;
        }

        /*添加日历事件的提醒事件*/
        ContentValues values = new ContentValues();
        // 提醒的事件Id
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // 提前多少分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, before);
        // METHOD_ALERT requests an on-device alert. With before = 15, the alert fires 15 minutes
        // ahead of DTSTART.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri reminderUri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
        // Returning here skips insertExtData, so the event stays in the calendar without its
        // key/value property. setEvent cannot find such an event, and its next call for the same
        // pair inserts another one.
        if (reminderUri == null) {
            // 添加闹钟提醒失败直接返回
            return;
        }
        // 写入扩展数据
        insertExtData(context, ContentUris.parseId(newEvent), key, value);
        // 事件添加完成
    }

    /**
     * 添加扩展数据
     */
    private static void insertExtData(Context context, long eventId, String key, String value) {
        // The property is written as a sync adapter for the same account name and type as the
        // calendar account.
        Uri eUri = CalendarContract.ExtendedProperties.CONTENT_URI;
        eUri = eUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.ExtendedProperties.EVENT_ID, eventId);
        values.put(CalendarContract.ExtendedProperties.NAME, key);
        values.put(CalendarContract.ExtendedProperties.VALUE, value);
        // The insert result is not checked, so a failure here is not reported to addCalendarEvent.
        context.getContentResolver().insert(eUri, values);
    }
}
