/*
 * Lets page script set timers and alarms and add or delete calendar events. Every call first asks
 * for its runtime permissions through PermissionUtil and reads the request JSON only once they are
 * granted. Timer and alarm calls answer success or failure from AlarmUtil's boolean result.
 * Calendar calls answer success once the CalendarUtil call returns. A refused calendar permission
 * may also bring up a dialog that can send the user to the permission settings.
 */
package com.obvobex.core.apis;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.obvobex.core.R;
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.utils.AlarmUtil;
import com.obvobex.core.utils.CalendarUtil;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.PermissionUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import java.util.List;

/**
 * 闹钟相关API
 *
 */
public class AlarmApi extends BridgeApi {

    @JsApi
    public void setTimer(final String data, final BridgeHandler handler) {
        String[] PERMISSIONS = new String[]{
                Manifest.permission.SET_ALARM
        };

        PermissionUtil.requestPermissions(getActivity(), PERMISSIONS, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                JsonUtil.Entity entity = JsonUtil.parseEntity(data);
                // title, second and skip_ui go straight to AlarmUtil.createTimer, whose boolean
                // picks success or failure.
                if (AlarmUtil.createTimer(activity, entity.getString("title"), entity.getInt("second"),
                        entity.getBoolean("skip_ui"))) {
                    handler.success();
                } else {
                    handler.failure();
                }
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> permissions, boolean rejectForever) {
                // Any refusal, permanent or not, gets a failure and nothing more for timers and
                // alarms.
                handler.failure();
            }
        });

    }

    @JsApi
    public void setAlarm(final String data, final BridgeHandler handler) {

        String[] PERMISSIONS = new String[]{
                Manifest.permission.SET_ALARM
        };

        PermissionUtil.requestPermissions(getActivity(), PERMISSIONS, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                JsonUtil.Entity entity = JsonUtil.parseEntity(data);
                // title, time, days, vibrate, silent and skip_ui go to AlarmUtil.createAlarm
                // unchanged; time is read as a long and days as a string.
                if (AlarmUtil.createAlarm(activity, entity.getString("title"), entity.getLong("time"),
                        entity.getString("days"), entity.getBoolean("vibrate"), entity.getBoolean("silent"),
                        entity.getBoolean("skip_ui"))) {
                    handler.success();
                } else {
                    handler.failure();
                }
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> permissions, boolean rejectForever) {
                handler.failure();
            }
        });

    }

    @JsApi
    public void setCalendar(final String data, final BridgeHandler handler) {
        String[] PERMISSIONS = new String[]{
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
        };

        PermissionUtil.requestPermissions(getActivity(), PERMISSIONS, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                JsonUtil.Entity entity = JsonUtil.parseEntity(data);
                // Every event field, including key and id, comes from the request; handler.success
                // is sent once setEvent returns, without looking at any outcome.
                CalendarUtil.setEvent(activity, entity.getString("key"), entity.getString("id"), entity.getString("title"),
                        entity.getString("message"), entity.getString("location"), entity.getLong("startTime"),
                        entity.getLong("endTime"), entity.getInt("previousMinutes"));
                handler.success();
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> permissions, boolean rejectForever) {
                // Failure is sent before any dialog, so the script's reply never waits on the
                // user.
                handler.failure();
                // After a permanent refusal no dialog is shown; only a refusal that can still be
                // asked again gets the explanation.
                if (rejectForever) {
                    return;
                }

                AlertDialogCompat.newBuilder(activity)
                        .setMessage(R.string.qdoo_base_calendar_permission_tips)
                        .setNegativeButton(R.string.qdoo_base_calendar_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.qdoo_base_calendar_permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses first, then opens the permission settings; the request is not
                        // retried, so the script must call again after access is granted.
                        PermissionUtil.gotoPermission(activity);
                    }
                }).show();
            }
        });
    }

    @JsApi
    public void deleteCalendar(final String data, final BridgeHandler handler) {
        String[] PERMISSIONS = new String[]{
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
        };

        PermissionUtil.requestPermissions(getActivity(), PERMISSIONS, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                JsonUtil.Entity entity = JsonUtil.parseEntity(data);
                // key and id are the same fields setCalendar takes; success is sent once
                // deleteEvent returns.
                CalendarUtil.deleteEvent(activity, entity.getString("key"), entity.getString("id"));
                handler.success();
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> permissions, boolean rejectForever) {
                // Same refusal handling as setCalendar: failure first, then the settings dialog
                // unless the refusal is permanent.
                handler.failure();
                if (rejectForever) {
                    return;
                }

                AlertDialogCompat.newBuilder(activity)
                        .setMessage(R.string.qdoo_base_calendar_permission_tips)
                        .setNegativeButton(R.string.qdoo_base_calendar_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.qdoo_base_calendar_permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtil.gotoPermission(activity);
                    }
                }).show();
            }
        });

    }

}
