/*
 * Sends GDTAction reports only after init has run. Activity lifecycle hooks turn into a
 * "PAGE_VIEW" action carrying the activity class name and an event word.
 */
package com.obvobex.shell.report;

import android.app.Activity;
import android.content.Context;

import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTReport {

    /**
     * Set only by init and never cleared. Until it is set, every logAction call is dropped.
     */
    static private boolean sGdtInit;

    public static void init(Context context, String userAction, String clientInfo) {
        sGdtInit = true;
        GDTAction.init(context, userAction, clientInfo);
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void onActivityCreate(Activity activity) {
        if (activity == null) return;
        // A null activity is skipped, so no report is made; the same applies in onResume and
        // onPause.
        pageTrace(activity.getClass().getName(), "created");
    }

    public static void onResume(Activity activity) {
        if (activity == null) return;
        pageTrace(activity.getClass().getName(), "resume");
    }

    public static void onPause(Activity activity) {
        if (activity == null) return;
        pageTrace(activity.getClass().getName(), "pause");
    }

    private static void pageTrace(String page, String type) {
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("page", page);
            // putOpt would leave out a null event, but every caller passes a fixed word.
            extInfo.putOpt("event", type);
        } catch (JSONException ignore) {
        }
        logAction("PAGE_VIEW", extInfo);
    }

    private static void logAction(String action, JSONObject extInfo) {
        if (sGdtInit) {
            try {
                // Exceptions thrown while reporting are swallowed so that reporting never breaks
                // the caller.
                GDTAction.logAction(action, extInfo);
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
