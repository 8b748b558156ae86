/*
 * Tests the page bridge calls for timers, alarms and calendar events on a Robolectric app. The
 * first test grants permissions, registers a clock activity that can receive the timer and alarm
 * intents, and puts TableProvider under the calendar authority. It then checks the extras of each
 * started intent and the event and reminder rows that setCalendar and deleteCalendar leave behind.
 * The second test denies calendar access and checks three things: the permission request, the
 * failing reply, and the dialog that leads to the app's settings page.
 */
package com.obvobex.core.apis;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.TextView;

import com.obvobex.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmCalendarTest extends BridgeTestCase {

    /**
     * Event template with the title as %s; every call uses the same key and id, so a repeat call
     * replaces the event and deleteCalendar finds it.
     */
    private static final String EVENT = "{\"key\":\"qdoo_match\",\"id\":\"m-1\",\"title\":\"%s\",\"message\":\"决赛\","
            + "\"location\":\"体育馆\",\"startTime\":1767258000000,\"endTime\":1767261600000,\"previousMinutes\":15}";

    @Test
    public void pageSetsTimerAlarmAndCalendarEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so none of the calls below stops for a permission prompt.
        shadowOf(app).grantPermissions("com.android.alarm.permission.SET_ALARM",
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Set");
        packages.addActivityIfNotPresent(clock);
        for (String action : new String[]{AlarmClock.ACTION_SET_TIMER, AlarmClock.ACTION_SET_ALARM}) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit activity intents only resolve to filters that include the default category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(clock, filter);
        }
        // Calendar URIs in both tests resolve to TableProvider under this authority.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.calendar");
        ContentValues holidays = new ContentValues();
        holidays.put("account_name", "holidays@example.com");
        holidays.put("account_type", "com.example.holidays");
        // A foreign account's calendar takes the first row, so the calendar_id check shows
        // setCalendar does not use it.
        app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), holidays);
        Page page = new Page(open(PAGE).getWindow().getDecorView());

        // Code 0 is success; the 180 seconds are passed through unchanged as the timer length.
        assertEquals(0, page.request("setTimer", "{\"title\":\"泡面\",\"second\":180,\"skip_ui\":true}").getInt("code"));
        Intent timer = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.getAction());
        assertEquals("泡面", timer.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals(180, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0));
        assertTrue(timer.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));

        Calendar time = Calendar.getInstance();
        // Only the hour and minute matter here; the test expects them as 7 and 45 in the alarm
        // extras.
        time.set(2026, Calendar.MARCH, 2, 7, 45);
        assertEquals(0, page.request("setAlarm", "{\"title\":\"起床\",\"time\":" + time.getTimeInMillis()
                + ",\"days\":\"2,6,9\",\"vibrate\":true,\"silent\":true}").getInt("code"));
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals("起床", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(45, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // The page sends days 2, 6 and 9; 9 lies outside the Calendar weekday values 1 to 7 and is
        // left out.
        assertEquals(Arrays.asList(2, 6), alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));
        // The silent flag becomes the silent-ringtone value.
        assertEquals(AlarmClock.VALUE_RINGTONE_SILENT, alarm.getStringExtra(AlarmClock.EXTRA_RINGTONE));

        assertEquals(0, page.request("setCalendar", String.format(EVENT, "半决赛")).getInt("code"));
        // Calendar 2 is the app's own, added beside the device's holiday calendar 1.
        assertEquals("[半决赛|决赛|体育馆|1767258000000|2]", events());
        assertEquals(0, page.request("setCalendar", String.format(EVENT, "总决赛")).getInt("code"));
        // Still a single row with the new title, so the repeated key and id update the event
        // rather than adding a second one.
        assertEquals("[总决赛|决赛|体育馆|1767258000000|2]", events());
        Cursor reminder = app.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null);
        assertTrue(reminder.moveToFirst());
        // previousMinutes from the event becomes the reminder's minutes.
        assertEquals(15, reminder.getInt(reminder.getColumnIndex("minutes")));
        reminder.close();

        assertEquals(0, page.request("deleteCalendar", "{\"key\":\"qdoo_match\",\"id\":\"m-1\"}").getInt("code"));
        // Deleting by key and id leaves no events.
        assertEquals("[]", events());
    }

    @Test
    public void deniedCalendarAccessFailsAndOffersTheSettingsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // With the rationale flag set, the bridge is expected to ask again and then offer
        // settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
        Activity activity = open(PAGE);
        Page page = new Page(activity.getWindow().getDecorView());

        // substring(1) drops EVENT's opening brace, so request_id joins the same object:
        // {"request_id":"cal","key":...}.
        page.call("setCalendar", "{\"request_id\":\"cal\"," + String.format(EVENT, "决赛").substring(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Write access is requested before read access, in one request.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
                Arrays.asList(asked.requestedPermissions));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        JSONObject reply = page.next();
        assertEquals("cal", reply.getString("request_id"));
        // The reply echoes the request_id and reports failure as code 1.
        assertEquals(1, reply.getInt("code"));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.qdoo_base_calendar_permission_tips),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the click's activity start is recorded before it is read.
        idle(10);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** The calendar's events as title|description|location|start|calendar rows. */
    private static String events() {
        // No projection or selection, so every event row is returned.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.calendar/events"), null, null, null, null);
        StringBuilder rows = new StringBuilder("[");
        while (cursor.moveToNext()) {
            // The separator is added only once a row is present, since the builder starts as "["
            // with length 1.
            rows.append(rows.length() > 1 ? ", " : "").append(cursor.getString(cursor.getColumnIndex("title"))).append('|')
                    .append(cursor.getString(cursor.getColumnIndex("description"))).append('|')
                    .append(cursor.getString(cursor.getColumnIndex("eventLocation"))).append('|')
                    .append(cursor.getLong(cursor.getColumnIndex("dtstart"))).append('|')
                    .append(cursor.getLong(cursor.getColumnIndex("calendar_id")));
        }
        cursor.close();
        return rows.append(']').toString();
    }
}
