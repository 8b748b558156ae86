/*
 * Shares plain text through a system chooser built from explicit intents, one for each activity
 * that accepts ACTION_SEND with text/plain. The targets can be narrowed to a given package and
 * activity class name.
 */
package com.obvobex.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * 分享文本，可按包名和类名限定目标应用
     */
    public static void shareText(Context context, String shareTitle, String shareContent, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        //分享内容
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.putExtra("Kdescription", TextUtils.isEmpty(shareContent) ? "" : shareContent);

        List<Intent> intents = new ArrayList<>();
        Intent result = new Intent();
        result.setAction(Intent.ACTION_SEND);
        result.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> packages = pm.queryIntentActivities(result, 0);
        if (packages != null && packages.size() > 0) {
            for (ResolveInfo info : packages) {
                Intent intentTo = new Intent(Intent.ACTION_SEND);
                intentTo.setType("text/plain");
                // An empty packageName or className turns that filter off. For example, a package
                // name with an empty class name keeps every matching activity in that package.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(info.activityInfo.packageName)) {
                    continue;
                }
                if (!TextUtils.isEmpty(className) && !className.equals(info.activityInfo.name)) {
                    continue;
                }
                if (intent.getExtras() != null) {
                    // Each target gets a copy of the template intent's extras, including the
                    // shared text.
                    intentTo.putExtras(intent.getExtras());
                }
                intentTo.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intents.add(intentTo);
            }
        }

        // 没有可分享的目标应用
        if (intents.isEmpty()) {
            // Returns without any UI or error when no activity matched.
            return;
        }
        // The first target becomes the chooser's main intent and the rest go in
        // EXTRA_INITIAL_INTENTS, so every matched activity is offered.
        Intent chooser = Intent.createChooser(intents.remove(0), shareTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        // Needed when context is not an Activity, because starting an activity from outside one
        // requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

}
