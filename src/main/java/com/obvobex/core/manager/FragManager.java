/*
 * Turns links whose host is "fragment" into Fragment classes and instances. The link path, minus
 * its leading slash, is first tried as a fully qualified class name and then looked up in routes
 * registered through routerFragment. Every query parameter becomes a string argument. openFragment
 * launches BaseFragmentActivity with the link and extras, while createFragment builds the fragment
 * directly and falls back to WebFragment when no class resolves. Routes live in Rule objects keyed
 * by a prefix, and the static block registers only the "fragment" rule.
 */
package com.obvobex.core.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import com.obvobex.core.ui.BaseFragmentActivity;
import com.obvobex.core.ui.WebFragment;

import java.util.HashMap;
import java.util.Set;

public class FragManager {

    private static final String FRAGMENT_SCHEME = "fragment";

    private static final HashMap<String, Rule> mRules = new HashMap<>();

    static {
        addRule(new Rule(FRAGMENT_SCHEME));
    }

    public static boolean openFragment(Context context, String link, Bundle bundle) {
        Pair<Class<?>, Bundle> pair = parseFragmentLink(link);
        Bundle paramBundle = IntentManager.getLinkExtras(link);
        // Nothing is started unless parsing found a class.
        if (pair != null && pair.first != null) {
            Intent intent = new Intent(context, BaseFragmentActivity.class);
            // Lets a context that is not an Activity start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("link", link);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (paramBundle != null) {
                // Link parameters are added after the caller's bundle, so they overwrite caller
                // values with the same key.
                intent.putExtras(paramBundle);
            }
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public static Fragment createFragment(String link, String popStack) {
        Bundle bundle = IntentManager.getLinkExtras(link);
        // For example, popStack "2" gives stack_id "fragment_2".
        bundle.putString("stack_id", "fragment_" + popStack);
        Fragment fragment = createFragment(link, bundle);
        if (fragment == null) {
            // The fallback gets the same bundle, including stack_id.
            fragment = new WebFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @SuppressWarnings("unused")
    public static <T extends Fragment> void routerFragment(String link, Class<T> clazz) {
        router(FRAGMENT_SCHEME + "/" + link, clazz);
    }

    private static Fragment createFragment(String link, Bundle initBundle) {
        Pair<Class<?>, Bundle> pair = parseFragmentLink(link);
        if (pair != null && pair.first != null) {
            Bundle paramBundle = pair.second;
            if (initBundle != null) {
                // Caller values are merged over the query parameters, so on a shared key the
                // caller value wins.
                paramBundle.putAll(initBundle);
            }
            Fragment fragment = null;
            try {
                // Needs a public no-argument constructor; a failure, or a class that is not a
                // Fragment, leaves the result null.
                fragment = (Fragment) pair.first.newInstance();
            } catch (Exception e) {
            }
            if (fragment != null) {
                fragment.setArguments(paramBundle);
            }
            return fragment;
        }
        return null;
    }

    private static Pair<Class<?>, Bundle> parseFragmentLink(String link) {
        Uri uri = Uri.parse(link);
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        Bundle bundle = new Bundle();
        Set<String> names = uri.getQueryParameterNames();
        for (String key : names) {
            // Each value is stored as a string; for example, "?id=3" gives id "3".
            bundle.putString(key, uri.getQueryParameter(key));
        }
        Class<?> fragmentClass = null;
        if (FRAGMENT_SCHEME.equals(host) && !TextUtils.isEmpty(path) && path.length() > 0) {
            // 先按类名解析，失败再查路由表
            try {
                fragmentClass = Class.forName(path.substring(1));
            } catch (Exception e) {
            }
            if (fragmentClass == null) {
                try {
                    fragmentClass = clazzFragment(path);
                } catch (Exception e) {
                }
            }
        }
        return new Pair<>(fragmentClass, bundle);
    }

    private static Class<?> clazzFragment(String path) {
        return clazz(FRAGMENT_SCHEME + "/" + path);
    }

    private static void addRule(Rule rule) {
        if (rule != null) {
            mRules.put(rule.getScheme(), rule);
        }
    }

    /**
     * With the single "fragment" key, any path starting with "fragment" matches; a null path
     * throws inside the try and yields null.
     */
    private static Rule getRule(String path) {
        Rule rule = null;
        Set<String> schemeSet = mRules.keySet();
        try {
            for (String key : schemeSet) {
                if (path.startsWith(key)) {
                    rule = mRules.get(key);
                    break;
                }
            }
        } catch (Exception e) {
        }
        return rule;
    }

    private static void router(String path, Class<?> clazz) {
        Rule rule = getRule(path);
        if (rule != null) {
            rule.router(path, clazz);
        }
    }

    private static Class<?> clazz(String path) {
        Rule rule = getRule(path);
        if (rule != null) {
            return rule.clazz(path);
        }
        return null;
    }

    private static class Rule {

        /**
         * Maps a full route key such as "fragment//home" to its class.
         */
        private final HashMap<String, Class<?>> mIntentRules = new HashMap<>();
        private final String mScheme;

        Rule(String scheme) {
            mScheme = scheme;
        }

        void router(String link, Class<?> cls) {
            mIntentRules.put(link, cls);
        }

        @SuppressWarnings("unused")
        public Intent invoke(Context context, String link) {
            Class<?> cls = mIntentRules.get(link);
            if (cls == null) {
                return null;
            }
            return new Intent(context, cls);
        }

        public Class<?> clazz(String link) {
            return mIntentRules.get(link);
        }

        String getScheme() {
            return mScheme;
        }
    }

}
