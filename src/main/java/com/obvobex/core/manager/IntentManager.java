/*
 * Decides which Activity a launch request opens and builds the Bundles that carry its URL and
 * window options. The getOpen*Extras methods turn an app id, page name or link into a Bundle whose
 * url points at a CDN page with a Base64 JSON payload. open() then reads that Bundle's mode to
 * choose the home Activity, a web Activity or one of three task Activities. The task Activities
 * form a small pool: mTaskClasses keeps them in order of reuse, mStack holds weak references to
 * live instances, and preferences remember which class last served each stack_id so the same app
 * id can reopen the same task. All of this state is static and shared by every caller.
 */
package com.obvobex.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvobex.core.QDooSettings;
import com.obvobex.core.ui.BaseMainActivity;
import com.obvobex.core.ui.WebAppActivity;
import com.obvobex.core.ui.WebNorActivity;
import com.obvobex.core.ui.WebTask1Activity;
import com.obvobex.core.ui.WebTask2Activity;
import com.obvobex.core.ui.WebTask3Activity;
import com.obvobex.core.utils.Base64Util;
import com.obvobex.core.utils.PreferenceUtil;
import com.obvobex.core.utils.QueryUtil;
import com.obvobex.core.utils.StackMap;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开应用意图
 */
public class IntentManager {

    /**
     * {env} and {page} are filled in by getPageUrl, which also appends the payload query
     * parameter.
     */
    private static final String PAGE_URL = "https://cdn.sample-pages.example/pages/{env}/{page}";

    /**
     * Default window options copied into every Bundle that getOpenExtras builds; the values are
     * the strings "true" or "false" because getBundleBoolean reads flags as text.
     */
    private static Bundle mConfig;
    /**
     * Activity started for mode "home"; it stays null until setHomeActivity is called, and while
     * it is null open() falls back to BaseMainActivity.
     */
    private static AtomicReference<Class<? extends Activity>> mHomeClass;
    /**
     * Pool of task Activity classes ordered by reuse: index 0 is handed out next for a new task,
     * open() moves a class it uses to the end, and destroyTask moves a class whose Activity went
     * away to the front.
     */
    private static List<Class<?>> mTaskClasses;
    /**
     * Live task Activities keyed by class and held weakly, so the map does not keep a finished
     * Activity alive; createTask adds entries, and recycleTask and destroyTask remove them.
     */
    private static final StackMap<Class<?>, WeakReference<Activity>> mStack;

    static {
        mConfig = new Bundle();
        mHomeClass = new AtomicReference<>(null);
        mTaskClasses = new ArrayList<>();
        mStack = new StackMap<>();
        mConfig.putString("show_bar", "true");          // 是否显示状态栏
        mConfig.putString("show_loading", "false");     // 是否显示加载
        mConfig.putString("full_screen", "false");      // 全屏
        mConfig.putString("keep_screen", "false");      // 不锁屏
        mConfig.putString("swipe_back", "true");        // 是否设置可滑动返回
        mConfig.putString("use_cache", "true");         // 使用缓存
        mConfig.putString("x5", "true");
        // The pool size here is what createTask compares mStack.size() against.
        mTaskClasses.add(WebTask1Activity.class);
        mTaskClasses.add(WebTask2Activity.class);
        mTaskClasses.add(WebTask3Activity.class);
    }

    private IntentManager() {

    }

    /**
     * Reads a flag stored as a String: "1" or "true" in any letter case gives true, while a null
     * Bundle, a missing key, a null or non-string value, or any other text gives false. For
     * example "TRUE" gives true and "yes" gives false.
     */
    private static boolean getBundleBoolean(Bundle bundle, String key) {
        boolean value = false;
        try {
            if (bundle != null && bundle.containsKey(key)) {
                String text = bundle.getString(key);
                if (text != null) {
                    value = "1".equals(text) || "true".equals(text.toLowerCase());
                }
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * If the current Activity was itself started with task_mode, the outgoing intent is marked to
     * open as a separate task hidden from the recents screen, and task_mode is passed on so the
     * next Activity repeats this.
     */
    public static void handleTaskIntent(Activity activity, Intent intent) {
        boolean taskMode = getBundleBoolean(activity.getIntent().getExtras(), "task_mode");
        if (taskMode) {
            // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get only the
            // multiple-task and exclude-from-recents flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            intent.putExtra("task_mode", String.valueOf(true));
        }
    }

    /**
     * 返回桌面
     *
     * @param activity 当前Activity
     * @param enforce  为true时不退到后台
     */
    public static boolean backTask(Activity activity, boolean enforce) {
        // Only pooled task Activities are moved to the background, and only when enforce is false.
        // Returns true once moveTaskToBack has run, and false in every other case, including when
        // it throws.
        if (activity != null && mTaskClasses.contains(activity.getClass()) && !enforce) {
            try {
                if (mTaskClasses.contains(activity.getClass())) {
                    activity.moveTaskToBack(true);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Registers a newly created task Activity. When mStack then holds more entries than there are
     * pooled classes, the Activity in the entry returned by shift is finished through recycleTask.
     */
    public static void createTask(Activity activity) {
        if (activity != null) {
            if (mTaskClasses.contains(activity.getClass())) {
                mStack.put(activity.getClass(), new WeakReference<>(activity));
                // 释放第一个
                if (mStack.size() > mTaskClasses.size()) {
                    WeakReference<Activity> first = mStack.shift();
                    recycleTask(first.get().getClass());
                }
            }
        }
    }

    /**
     * Drops the Activity's stack entry and moves its class to the front of mTaskClasses, so the
     * next new task in open() takes this free class first.
     */
    public static void destroyTask(Activity activity) {
        if (activity != null && mTaskClasses.contains(activity.getClass())) {
            Class<?> clazz = activity.getClass();
            if (mStack.containsKey(clazz)) {
                mStack.remove(clazz);
            }
            mTaskClasses.remove(clazz);
            mTaskClasses.add(0, clazz);
        }
    }

    /**
     * Finishes the live instance of clazz, if the weak reference still holds one, and removes its
     * entry so the class can be reused.
     */
    private static void recycleTask(Class<?> clazz) {
        if (mStack.containsKey(clazz)) {
            WeakReference<Activity> weakReference = mStack.get(clazz);
            Activity activity = weakReference.get();
            if (activity != null) {
                activity.finish();
            }
            mStack.remove(clazz);
        }
    }


    /**
     * Loads the class whose name open() stored for this stackId. Returns null when nothing is
     * stored or Class.forName fails.
     */
    private static Class<?> getLastClass(Context context, String stackId) {
        Class<?> clazz = null;
        String name = PreferenceUtil.getString(context, "stack_id", stackId);
        if (!TextUtils.isEmpty(name)) {
            try {
                clazz = Class.forName(name);
            } catch (Exception ignored) {
            }
        }
        return clazz;
    }

    /**
     * Reverse lookup: returns the stackId last stored for this class name, or null for a null
     * class. open() compares it with the requested stackId to check that the class has not since
     * been given to another stack.
     */
    private static String getLastStack(Context context, Class<?> clazz) {
        String stack = null;
        if (clazz != null) {
            stack = PreferenceUtil.getString(context, "stack_clazz", clazz.getName());
        }
        return stack;
    }

    /**
     * Stored atomically and read by open() for mode "home".
     */
    public static void setHomeActivity(Class<? extends Activity> clazz) {
        mHomeClass.set(clazz);
    }

    /**
     * 指定Activity打开
     *
     * @param context 上下文
     * @param bundle  参数
     */
    public static void open(Context context, Bundle bundle) {
        // The Bundle's mode selects the target: "home" opens the home class, "app" opens a task
        // Activity or WebAppActivity, and any other value, including a missing mode, opens
        // WebNorActivity. A null Bundle starts nothing.
        if (bundle == null) {
            return;
        }
        Class<?> clazz = null;
        String mode = bundle.getString("mode");
        if ("home".equals(mode)) {
            if (mHomeClass.get() != null) {
                clazz = mHomeClass.get();
            } else {
                clazz = BaseMainActivity.class;
            }
        } else if ("app".equals(mode)) {
            // A stored class is reused only when both preference mappings agree, meaning the class
            // still belongs to this stackId. It is then moved to the end of mTaskClasses as the
            // most recently used.
            String stackId = bundle.getString("stack_id");
            if (stackId != null) {
                Class<?> lastClass = getLastClass(context, stackId);
                String lastStack = getLastStack(context, lastClass);
                if (lastClass != null && stackId.equals(lastStack)) {
                    if (mTaskClasses.contains(lastClass)) {
                        mTaskClasses.remove(lastClass);
                        mTaskClasses.add(lastClass);
                    }
                    clazz = lastClass;
                }
            }
            // With no reusable class, task mode takes the least recently used pool class at index
            // 0, finishes any instance still running under it, and moves it to the end. Example:
            // the order [Task1, Task2, Task3] yields Task1 and becomes [Task2, Task3, Task1].
            if (clazz == null) {
                boolean taskMode = getBundleBoolean(bundle, "task_mode");
                if (taskMode) {
                    clazz = mTaskClasses.get(0);
                    recycleTask(clazz);
                    mTaskClasses.remove(clazz);
                    mTaskClasses.add(clazz);
                } else {
                    clazz = WebAppActivity.class;
                }
            }
            // Both directions of the mapping are saved only for pooled classes, so a later open
            // with the same stackId can find the class again.
            if (mTaskClasses.contains(clazz)) {
                PreferenceUtil.putString(context, "stack_id", stackId, clazz.getName());
                PreferenceUtil.putString(context, "stack_clazz", clazz.getName(), stackId);
            }
        } else {
            clazz = WebNorActivity.class;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the Activity. task_mode is
        // added for every pooled class, including one reused by stackId, so handleTaskIntent
        // called from that Activity adds the task flags to its own outgoing intents.
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        if (mTaskClasses.contains(clazz)) {
            intent.putExtra("task_mode", String.valueOf(true));
        }
        context.startActivity(intent);
    }

    /**
     * 获取深度链接需要的参数
     *
     * @param link 链接地址
     * @return Bundle
     */
    public static Bundle getLinkExtras(String link) {
        // Returns an empty Bundle when isSupportScheme rejects the link. Otherwise the action
        // parameter decides: "app" builds app extras from app_id, "web" opens the url parameter,
        // and any other value opens the link itself. In each case entity.getBundle() is passed as
        // the extra parameters.
        Bundle bundle = new Bundle();
        QueryUtil.Entity entity = QueryUtil.parse(link);
        if (isSupportScheme(link)) {
            String action = entity.getParam("action");
            if ("app".equals(action)) {
                bundle = getOpenAppExtras(entity.getParam("app_id"), entity.getBundle());
            } else if ("web".equals(action)) {
                bundle = getOpenLinkExtras(entity.getParam("url"), entity.getBundle());
            } else {
                bundle = getOpenLinkExtras(link, entity.getBundle());
            }
        }
        return bundle;
    }

    /**
     * 打开APP需要的参数
     *
     * @param appId         App ID
     * @param paramsBundle  额外参数
     * @return Bundle
     */
    public static Bundle getOpenAppExtras(String appId, Bundle paramsBundle) {
        // Caller parameters go in first, so the mode "app" and swipe_back "false" set after them
        // win over caller values for those keys. If the parameters contain env or source_id, those
        // values replace the defaults in the payload.
        Bundle bundle = new Bundle();
        if (paramsBundle != null) {
            bundle.putAll(paramsBundle);
        }
        bundle.putString("mode", "app");
        bundle.putString("swipe_back", "false");
        String env = QDooSettings.getEnv();
        if (bundle.containsKey("env")) {
            env = bundle.getString("env");
        }
        String sourceId = "";
        if (bundle.containsKey("source_id")) {
            sourceId = bundle.getString("source_id");
        }
        String pid = QDooSettings.getPlatformId();
        JSONObject body = new JSONObject();
        try {
            body.put("jump_type", "app");
            body.put("source_id", sourceId);
            body.put("platform_id", pid);
            body.put("app_id", appId);
        } catch (JSONException ignored) {
        }
        String pageUrl = getPageUrl("jump.html", env, body);
        // The stack_id is the app id, which lets open() reuse the same task for it. Because this
        // bundle is passed as paramsBundle, getOpenExtras applies it last, and this value replaces
        // the random stack_id.
        bundle.putString("stack_id", appId);
        return getOpenExtras(pageUrl, bundle);
    }

    /**
     * 打开指定名称的H5
     *
     * @param name         页面
     * @param paramsBundle 额外参数
     * @return Bundle
     */
    public static Bundle getOpenHtmlExtras(String name, Bundle paramsBundle) {
        // Works like getOpenAppExtras but targets page.html with the page name in the payload. It
        // sets no mode, so the result is in "normal" mode unless the caller passes one.
        Bundle bundle = new Bundle();
        if (paramsBundle != null) {
            bundle.putAll(paramsBundle);
        }
        String env = QDooSettings.getEnv();
        if (bundle.containsKey("env")) {
            env = bundle.getString("env");
        }
        String sourceId = "";
        if (bundle.containsKey("source_id")) {
            sourceId = bundle.getString("source_id");
        }
        String pid = QDooSettings.getPlatformId();
        JSONObject body = new JSONObject();
        try {
            body.put("source_id", sourceId);
            body.put("platform_id", pid);
            body.put("name", name);
        } catch (JSONException ignored) {
        }
        String pageUrl = getPageUrl("page.html", env, body);
        return getOpenExtras(pageUrl, bundle);
    }

    /**
     * 打开CDN页面的参数
     *
     * @param page         页面名称
     * @param paramsBundle 参数
     * @return Bundle
     */
    public static Bundle getOpenPageExtras(String page, Bundle paramsBundle) {
        // The given page name is used directly as the file in PAGE_URL, and the payload carries
        // only source_id, platform_id and env.
        Bundle bundle = new Bundle();
        if (paramsBundle != null) {
            bundle.putAll(paramsBundle);
        }
        String env = QDooSettings.getEnv();
        if (bundle.containsKey("env")) {
            env = bundle.getString("env");
        }
        String sourceId = "";
        if (bundle.containsKey("source_id")) {
            sourceId = bundle.getString("source_id");
        }
        String pid = QDooSettings.getPlatformId();
        JSONObject body = new JSONObject();
        try {
            body.put("source_id", sourceId);
            body.put("platform_id", pid);
        } catch (JSONException ignored) {
        }
        String pageUrl = getPageUrl(page, env, body);
        return getOpenExtras(pageUrl, bundle);
    }

    /**
     * 打开链接需要的参数
     *
     * @param link         链接地址
     * @param paramsBundle 额外参数
     * @return Bundle
     */
    private static Bundle getOpenLinkExtras(String link, Bundle paramsBundle) {
        // With use_jump set, the link is wrapped in a jump.html payload with jump_type "link";
        // otherwise the link itself becomes the url.
        if (getBundleBoolean(paramsBundle, "use_jump")) {
            Bundle bundle = new Bundle();
            if (paramsBundle != null) {
                bundle.putAll(paramsBundle);
            }
            String env = QDooSettings.getEnv();
            if (bundle.containsKey("env")) {
                env = bundle.getString("env");
            }
            String sourceId = "";
            if (bundle.containsKey("source_id")) {
                sourceId = bundle.getString("source_id");
            }
            String pid = QDooSettings.getPlatformId();
            JSONObject body = new JSONObject();
            try {
                body.put("jump_type", "link");
                body.put("jump_link", link);
                body.put("source_id", sourceId);
                body.put("platform_id", pid);
            } catch (JSONException ignored) {
            }
            String pageUrl = getPageUrl("jump.html", env, body);
            return getOpenExtras(pageUrl, bundle);
        } else {
            return getOpenExtras(link, paramsBundle);
        }
    }

    /**
     * 打开链接需要的参数
     *
     * @param url          链接地址
     * @param paramsBundle 额外参数
     * @return Bundle
     */
    private static Bundle getOpenExtras(String url, Bundle paramsBundle) {
        // Builds the result in layers, each overriding the one before: fixed defaults with a
        // random stack_id, then mConfig, then the "app" mode window values, then the caller's
        // parameters. mConfig holds swipe_back "true", so the default "false" survives only when
        // the caller sets it. The caller can still override the app-mode values.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("mode", "normal");
        bundle.putString("swipe_back", "false");
        bundle.putString("stack_id", "" + UUID.randomUUID());
        bundle.putString("theme_color", QDooSettings.getThemeColor());
        if (mConfig != null) {
            bundle.putAll(mConfig);
        }
        String mode = "normal";
        if (paramsBundle != null && paramsBundle.containsKey("mode")) {
            mode = paramsBundle.getString("mode");
        }
        if ("app".equals(mode)) {
            bundle.putString("show_bar", "false");
            bundle.putString("full_screen", "true");
            bundle.putString("keep_screen", "true");
            bundle.putString("show_loading", "true");
        }
        if (paramsBundle != null) {
            bundle.putAll(paramsBundle);
        }
        return bundle;
    }

    /**
     * 获取页面链接
     *
     * @param page 页面地址
     * @param body 参数报文
     * @return 链接地址
     */
    private static String getPageUrl(String page, String env, JSONObject body) {
        // Adds env to the payload, starting from an empty object when body is null. It then
        // Base64-encodes the JSON text and URL-encodes the result so it fits in a query string.
        // Example: env "prod" and page "jump.html" give
        // .../pages/prod/jump.html?payload=<encoded>.
        if (body == null) {
            body = new JSONObject();
        }
        try {
            body.put("env", env);
        } catch (JSONException ignored) {
        }
        String encode = Base64Util.encode(body.toString().getBytes());
        return PAGE_URL.replaceAll("\\{env\\}", env).replaceAll("\\{page\\}", page) + "?payload=" + URLEncoder.encode(encode);
    }

    /**
     * 判断是否可用的Scheme
     *
     * @param scheme 地址
     * @return 是否支持
     */
    public static boolean isSupportScheme(String scheme) {
        // Case-insensitive prefix check that returns false for null. The last branch accepts
        // anything that starts with "file", with or without "://".
        boolean support = false;
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (scheme.indexOf("http://") == 0) {
            support = true;
        } else if (scheme.indexOf("https://") == 0) {
            support = true;
        } else if (scheme.indexOf("qdoo://") == 0) {
            support = true;
        } else if (scheme.indexOf("ftp://") == 0) {
            support = true;
        } else if (scheme.indexOf("file") == 0) {
            support = true;
        }
        return support;
    }
}
