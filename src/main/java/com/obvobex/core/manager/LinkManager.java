/*
 * Applies the remote app configuration to URLs: it rewrites a URL through the first matching
 * mapping rule, tests it against a list of blacklist patterns, and hands a scheme to the system as
 * an ACTION_VIEW intent.
 */
package com.obvobex.core.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.utils.PatternUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkManager {

    /**
     * Rules are tried in list order, and the map value of the first rule whose pattern matches the
     * whole lowercased URL is returned. The URL comes back unchanged when it is empty, when there
     * is no config or mapping list, or when no rule matches.
     */
    public static String checkMappingLink(Context context, String url) {
        AppConfigModel configValue = AppConfigModel.getConfig();
        if (!TextUtils.isEmpty(url) && configValue != null && configValue.getUrlMapping() != null) {
            for (int i = 0; i < configValue.getUrlMapping().size(); i++) {
                String from = configValue.getUrlMapping().get(i).getUrl();
                if (!TextUtils.isEmpty(from)) {
                    Pattern pattern = PatternUtil.getPattern(from);
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(url.toLowerCase());
                        if (matcher.matches()) {
                            return configValue.getUrlMapping().get(i).getMap();
                        }
                    }
                }
            }
        }
        return url;
    }

    /**
     * Returns true when any non-empty pattern matches the entire lowercased URL. matches() is
     * used, not find(), so a pattern must cover the full URL. An empty URL or a missing config
     * gives false.
     */
    public static boolean checkBlacklistLink(Context context, String url) {
        AppConfigModel configValue = AppConfigModel.getConfig();
        if (!TextUtils.isEmpty(url) && configValue != null && configValue.getUrlBlacklist() != null) {
            for (int i = 0; i < configValue.getUrlBlacklist().size(); i++) {
                String regex = configValue.getUrlBlacklist().get(i);
                if (!TextUtils.isEmpty(regex)) {
                    Pattern pattern = PatternUtil.getPattern(regex);
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(url.toLowerCase());
                        if (matcher.matches()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Links that start with "baidu" or "bd" in any letter case are ignored. For anything else the
     * system is asked to view the URI; a failure, such as no Activity to handle it, is caught, and
     * the outcome is only logged.
     */
    public static void openDeepLink(Context context, String scheme) {
        if (scheme.toLowerCase().indexOf("baidu") == 0 || scheme.toLowerCase().indexOf("bd") == 0) {
            return;
        }
        boolean started = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            started = true;
        } catch (Exception ignored) {
        }
        QDooLogger.debug("LinkManager.openDeepLink>>> " + scheme + " flag:" + started);
    }
}
