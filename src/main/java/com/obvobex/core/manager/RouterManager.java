/*
 * Maps short route paths to Activity and Service classes and starts them from links. A link is a
 * URI whose host is activity, service or receiver. Activity and service links resolve the class
 * either by its full name in the path, accepted only when that class is registered, or by the
 * route registered for the path; receiver links broadcast an action named by the path. Query
 * parameters and extra values travel in the started intent. Registrations live in static maps
 * keyed first by scheme and then by route.
 */
package com.obvobex.core.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

public class RouterManager {

    /**
     * These strings serve as URI hosts in links and as prefixes of route keys; only activity and
     * service have a Rule, and receiver links skip registration.
     */
    private static final String ACTIVITY_SCHEME = "activity";
    private static final String SERVICE_SCHEME = "service";
    private static final String RECEIVER_SCHEME = "receiver";

    /**
     * Holds one Rule per scheme, created in the static block; router() places each route in the
     * Rule whose scheme prefixes it.
     */
    private static final HashMap<String, Rule> mRules = new HashMap<>();

    /**
     * Route table for one scheme. Keys are full route strings including the scheme prefix, and
     * registering the same route again replaces the earlier class.
     */
    private static class Rule {

        private final HashMap<String, Class<?>> mIntentRules = new HashMap<>();
        private final String mScheme;

        Rule(String scheme) {
            mScheme = scheme;
        }

        /**
         * 配置Router
         *
         * @param route String
         * @param clazz Class
         */
        void router(String route, Class<?> clazz) {
            mIntentRules.put(route, clazz);
        }

        /**
         * 获取Intent
         *
         * @param context Context
         * @param route   String
         * @return Intent
         */
        public Intent invoke(Context context, String route) {
            // Returns null for an unknown route; otherwise returns an explicit intent for the
            // registered class.
            Intent intent = null;
            Class<?> clazz = mIntentRules.get(route);
            if (clazz != null) {
                intent = new Intent(context, clazz);
            }
            return intent;
        }

        /**
         * 获取Class
         *
         * @param route String
         * @return Class
         */
        public Class<?> clazz(String route) {
            return mIntentRules.get(route);
        }

        String getScheme() {
            return mScheme;
        }
    }

    static {
        // Only these two rules exist, so router() ignores routes with any other prefix.
        addRule(new Rule(ACTIVITY_SCHEME));
        addRule(new Rule(SERVICE_SCHEME));
    }

    /**
     * Activity映射路由
     *
     * @param path     String
     * @param activity Class<T extends Activity>
     * @param <T>      Extends Activity
     */
    public static <T extends Activity> void routerActivity(String path, Class<T> activity) {
        // Registers under the key "activity/" + path; for example, path "main" is stored as
        // "activity/main".
        router(ACTIVITY_SCHEME + "/" + path, activity);
    }

    public static <T extends Service> void routerService(String path, Class<T> service) {
        router(SERVICE_SCHEME + "/" + path, service);
    }

    /**
     * Returns false for a null Context, an unknown host, or an activity or service that cannot be
     * resolved. Query parameters are copied as strings first and extras after, so an extra with
     * the same key replaces a query value.
     */
    public static boolean openRouter(Context context, String link, Bundle extras) {
        if (context == null) {
            return false;
        }
        Uri uri = Uri.parse(link);
        if (null == uri) {
            return false;
        }
        String authority = uri.getHost();
        String path = uri.getPath();
        Intent intent = null;
        Bundle bundle = new Bundle();
        Set<String> paramNames = uri.getQueryParameterNames();
        for (String paramName : paramNames) {
            String paramValue = uri.getQueryParameter(paramName);
            bundle.putString(paramName, paramValue);
        }
        if (extras != null) {
            bundle.putAll(extras);
        }
        if (ACTIVITY_SCHEME.equals(authority)) {
            // The path minus its leading slash is first tried as a fully qualified class name,
            // loaded without initialisation. It is used only if that class is registered for
            // activity; otherwise the lookup falls back to the route key "activity/" + path.
            if (!TextUtils.isEmpty(path) && path.length() > 0) {
                try {
                    Class<?> clazz = Class.forName(path.substring(1), false, RouterManager.class.getClassLoader());
                    if (isRouted(ACTIVITY_SCHEME, clazz)) {
                        intent = new Intent(context, clazz);
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
            if (intent == null) {
                intent = invokeActivity(context, path);
            }
            if (intent != null) {
                intent.putExtras(bundle);
                // setFlags replaces any flags with NEW_TASK, which startActivity needs when the
                // Context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } else if (SERVICE_SCHEME.equals(authority)) {
            try {
                // replaceFirst removes a single leading slash before the path is treated as a
                // class name; registration is then checked in the same way as for activities.
                Class<?> clazz = Class.forName(path.replaceFirst("^/", ""), false, RouterManager.class.getClassLoader());
                if (isRouted(SERVICE_SCHEME, clazz)) {
                    intent = new Intent(context, clazz);
                }
            } catch (ClassNotFoundException ignored) {
            }
            if (intent == null) {
                intent = invokeService(context, path);
            }
            if (intent != null) {
                intent.putExtras(bundle);
                context.startService(intent);
                return true;
            }
        } else if (RECEIVER_SCHEME.equals(authority)) {
            Intent receiver = new Intent(path.replaceFirst("^/", ""));
            receiver.putExtras(bundle);
            context.sendBroadcast(receiver);
            return true;
        }
        return false;
    }

    /**
     * Checks the registered values, not the keys, so a class registered under any route of that
     * scheme counts.
     */
    private static boolean isRouted(String scheme, Class<?> clazz) {
        Rule rule = mRules.get(scheme);
        return clazz != null && rule != null && rule.mIntentRules.containsValue(clazz);
    }

    private static Intent invokeActivity(Context context, String route) {
        return invoke(context, ACTIVITY_SCHEME + "/" + route);
    }

    private static Intent invokeService(Context context, String route) {
        return invoke(context, SERVICE_SCHEME + "/" + route);
    }

    /**
     * 添加路由规则
     *
     * @param rule Rule
     */
    private static void addRule(Rule rule) {
        if (rule != null) {
            mRules.put(rule.getScheme(), rule);
        }
    }

    /**
     * 获取路由规则
     *
     * @param route String
     * @return {Rule}
     */
    private static Rule getRule(String route) {
        // Returns the first Rule whose scheme prefixes the route. HashMap order is unspecified,
        // but "activity" and "service" cannot both prefix the same route. A null route yields
        // null, because the exception is caught.
        Rule rule = null;
        Set<String> keys = mRules.keySet();
        try {
            for (String key : keys) {
                if (route.startsWith(key)) {
                    rule = mRules.get(key);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return rule;
    }

    /**
     * 设置Router
     *
     * @param route String
     * @param clazz Class
     */
    private static void router(String route, Class<?> clazz) {
        // A route whose prefix matches no scheme is dropped without error.
        Rule rule = getRule(route);
        if (rule != null) {
            rule.router(route, clazz);
        }
    }

    /**
     * 获取Intent
     *
     * @param context Context
     * @param route   String
     * @return {Intent}
     */
    private static Intent invoke(Context context, String route) {
        // Returns null when no scheme prefixes the route or the route is not registered.
        Rule rule = getRule(route);
        if (rule != null) {
            return rule.invoke(context, route);
        }
        return null;
    }

    /**
     * 获取Class
     *
     * @param route String
     * @return {class}
     */
    private static Class<?> clazz(String route) {
        // Returns the class registered for the full route key, or null when no scheme prefixes it.
        Rule rule = getRule(route);
        if (rule != null) {
            return rule.clazz(route);
        }
        return null;
    }
}
