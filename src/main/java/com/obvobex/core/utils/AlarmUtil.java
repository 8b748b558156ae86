package com.obvobex.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.AlarmClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 系统闹钟
 *
 * Hands timers and alarms to the clock app through AlarmClock intents. Each call answers false
 * when no app takes the intent.
 */
public class AlarmUtil {

    /**
     * A countdown of the given seconds labelled with title.
     */
    public static boolean createTimer(Activity activity, String title, int seconds, boolean skipUi) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, title);
        intent.putExtra(AlarmClock.EXTRA_LENGTH, seconds);
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi);
        return start(activity, intent);
    }

    /**
     * An alarm at the hour and minute of time (a timestamp in milliseconds, local time zone).
     * days lists the weekdays it repeats on, separated by commas ("1,7" or a JSON array "[1,7]"),
     * as Calendar numbers them (1 Sunday ... 7 Saturday); empty means it rings once. silent sets no ringtone.
     */
    public static boolean createAlarm(Activity activity, String title, long time, String days,
                                      boolean vibrate, boolean silent, boolean skipUi) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, title);
        intent.putExtra(AlarmClock.EXTRA_HOUR, calendar.get(Calendar.HOUR_OF_DAY));
        intent.putExtra(AlarmClock.EXTRA_MINUTES, calendar.get(Calendar.MINUTE));
        ArrayList<Integer> weekDays = parseDays(days);
        if (!weekDays.isEmpty()) {
            intent.putExtra(AlarmClock.EXTRA_DAYS, weekDays);
        }
        intent.putExtra(AlarmClock.EXTRA_VIBRATE, vibrate);
        if (silent) {
            intent.putExtra(AlarmClock.EXTRA_RINGTONE, AlarmClock.VALUE_RINGTONE_SILENT);
        }
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi);
        return start(activity, intent);
    }

    /**
     * Values outside 1..7 and text that is not a number are left out.
     */
    private static ArrayList<Integer> parseDays(String days) {
        ArrayList<Integer> result = new ArrayList<>();
        if (TextUtils.isEmpty(days)) {
            return result;
        }
        for (String day : days.replaceAll("[\\[\\]\"]", "").split(",")) {
            try {
                int value = Integer.parseInt(day.trim());
                if (value >= Calendar.SUNDAY && value <= Calendar.SATURDAY && !result.contains(value)) {
                    result.add(value);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    private static boolean start(Activity activity, Intent intent) {
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
