package com.obvobex.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限
 *
 * requestPermissions answers at once when everything is already granted; otherwise it asks the
 * system and answers when the activity hands the result to handleResult (BaseActivity does so in
 * onRequestPermissionsResult).
 */
public class PermissionUtil {

    /**
     * Request codes stay within the lower 16 bits, as FragmentActivity requires.
     */
    private static final int REQUEST_CODE_BASE = 0x5100;
    private static final int REQUEST_CODE_RANGE = 0x100;
    private static int sNextCode = 0;
    private static final Map<Integer, OnPermissionListener> sPending = new HashMap<>();

    public interface OnPermissionListener {

        void gotPermissions(Activity activity);

        /**
         * @param deniedPermissions the permissions still missing
         * @param never             true when the system will no longer ask for at least one of
         *                          them, so only the settings page can grant it
         */
        void rejectPermissions(Activity activity, List<String> deniedPermissions, boolean never);
    }

    public static void requestPermissions(Activity activity, String[] permissions, OnPermissionListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                        && !denied.contains(permission)) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            listener.gotPermissions(activity);
            return;
        }
        int requestCode;
        synchronized (sPending) {
            requestCode = REQUEST_CODE_BASE + sNextCode;
            sNextCode = (sNextCode + 1) % REQUEST_CODE_RANGE;
            sPending.put(requestCode, listener);
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /**
     * Answers the request with this code once; later calls with the same code, and codes this
     * class did not hand out, are ignored. An empty result (the request was interrupted) counts
     * as denied.
     */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener;
        synchronized (sPending) {
            listener = sPending.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean never = false;
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            if (permissions != null) {
                denied.addAll(Arrays.asList(permissions));
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    denied.add(permissions[i]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        never = true;
                    }
                }
            }
        }
        if (denied.isEmpty() && grantResults != null && grantResults.length > 0) {
            listener.gotPermissions(activity);
        } else {
            listener.rejectPermissions(activity, denied, never);
        }
    }

    /**
     * Opens the app's page in the system settings, where the user can grant permissions.
     */
    public static void gotoPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
