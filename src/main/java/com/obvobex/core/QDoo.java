/*
 * Acts as the library's entry point. init sets up web view pools, the provider, image, lifecycle
 * and download managers, then registers bridge API classes and fragment routes; this happens once,
 * and only in the app's main process. Each open method checks the initialized flag, logs and
 * returns early if init has not run, then builds a Bundle with IntentManager and opens it.
 * openLink passes a link through a chain of steps (mapping, blacklist, scheme check, router,
 * fragment route, generic link extras) and stops at the first step that handles it. get returns a
 * single lazily created instance.
 */
package com.obvobex.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvobex.core.apis.AdApi;
import com.obvobex.core.apis.AlarmApi;
import com.obvobex.core.apis.AppApi;
import com.obvobex.core.apis.BackApi;
import com.obvobex.core.apis.BasicApi;
import com.obvobex.core.apis.ClipboardApi;
import com.obvobex.core.apis.ContactsApi;
import com.obvobex.core.apis.DialogApi;
import com.obvobex.core.apis.DownloaderApi;
import com.obvobex.core.apis.EncodeApi;
import com.obvobex.core.apis.LocationApi;
import com.obvobex.core.apis.MenuApi;
import com.obvobex.core.apis.OfflineApi;
import com.obvobex.core.apis.PermissionApi;
import com.obvobex.core.apis.PropertyApi;
import com.obvobex.core.apis.QRApi;
import com.obvobex.core.apis.ReadyApi;
import com.obvobex.core.apis.ShareApi;
import com.obvobex.core.apis.StepApi;
import com.obvobex.core.apis.SystemApi;
import com.obvobex.core.apis.TaskApi;
import com.obvobex.core.apis.TempApi;
import com.obvobex.core.apis.ThemeApi;
import com.obvobex.core.apis.UserApi;
import com.obvobex.core.apis.VibrateApi;
import com.obvobex.core.frags.CategoryFragment;
import com.obvobex.core.frags.DownFragment;
import com.obvobex.core.frags.HistoryFragment;
import com.obvobex.core.frags.HomeFragment;
import com.obvobex.core.frags.MoreFragment;
import com.obvobex.core.inters.IConf;
import com.obvobex.core.inters.IProvider;
import com.obvobex.core.manager.FragManager;
import com.obvobex.core.manager.ImageManager;
import com.obvobex.core.manager.IntentManager;
import com.obvobex.core.manager.LinkManager;
import com.obvobex.core.manager.ProviderManager;
import com.obvobex.core.manager.RouterManager;
import com.obvobex.core.support.Abi64WebViewCompat;
import com.obvobex.core.support.ad.AdLifecycleHandler;
import com.obvobex.core.support.download.DownloadManager;
import com.obvobex.core.support.fixbug.FixFinalizerWatchdogDaemon;
import com.obvobex.core.utils.ProcessUtil;
import com.obvobex.core.web.bridge.BridgeManager;
import com.obvobex.core.web.pool.QWebPool;
import com.obvobex.core.web.pool.X5QWebPool;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class QDoo implements IConf {

    private static final String TAG = QDoo.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static QDoo sInstance;
    /**
     * Ensures only one QDoo wins the compareAndSet; sInstance caches the winner for the fast path
     * in get.
     */
    private static final AtomicReference<QDoo> sAtomicReference = new AtomicReference<>();
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication = null;
    /**
     * Set true only after the process check passes, so in a non-main process it stays false and
     * every open method returns early there.
     */
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    public static QDoo get() {
        // 自旋直到实例可用
        while (true) {
            QDoo instance = sInstance;
            if (instance != null) {
                return instance;
            }
            // A thread that loses the compareAndSet drops its new object and loops until the
            // winning thread has stored sInstance.
            if (sAtomicReference.compareAndSet(null, new QDoo())) {
                sInstance = sAtomicReference.get();
                return sInstance;
            }
        }
    }

    public static void setHomeActivity(Class<? extends Activity> homeActivity) {
        IntentManager.setHomeActivity(homeActivity);
    }

    /**
     * The synchronized lock plus the flag check make any call after a successful init return at
     * once.
     */
    public static synchronized void init(Application app, String pid, IProvider provider) {
        if (sInitialized.get()) {
            return;
        }
        String packageName = app.getPackageName();
        String processName = ProcessUtil.getCurrentProcessName(app);
        // In any process whose name differs from the package name, init returns without setting
        // the flag or sApplication.
        if (!packageName.equals(processName)) {
            return;
        }

        sApplication = app;
        // The flag is set before the setup steps run, so if a later step throws, later init calls
        // still return early rather than retrying.
        sInitialized.set(true);
        QDooSettings.setPlatformId(pid);
        QDooLogger.debug("QDoo.init>>> "
                + pid
                + " pkg:" + app.getPackageName()
                + " channel:" + QDooSettings.getChannel());

        X5QWebPool.getInstance().init(app);
        QWebPool.getInstance().init(app);
        ProviderManager.setProvider(provider);
        Abi64WebViewCompat.obliterate(app);

        FixFinalizerWatchdogDaemon.fix();
        ImageManager.init(app);
        QDooLifecycle.init(app);
        QDooLifecycle.register(new AdLifecycleHandler());
        DownloadManager.init(app);

        // 注册桥接API
        BridgeManager.registerApi(SystemApi.class);
        BridgeManager.registerApi(BasicApi.class);
        BridgeManager.registerApi(ReadyApi.class);
        BridgeManager.registerApi(TaskApi.class);
        BridgeManager.registerApi(BackApi.class);
        BridgeManager.registerApi(MenuApi.class);
        BridgeManager.registerApi(ThemeApi.class);
        BridgeManager.registerApi(StepApi.class);
        BridgeManager.registerApi(AppApi.class);
        BridgeManager.registerApi(TempApi.class);
        BridgeManager.registerApi(ShareApi.class);
        BridgeManager.registerApi(UserApi.class);
        BridgeManager.registerApi(EncodeApi.class);
        BridgeManager.registerApi(AlarmApi.class);
        BridgeManager.registerApi(VibrateApi.class);
        BridgeManager.registerApi(ClipboardApi.class);
        BridgeManager.registerApi(PropertyApi.class);
        BridgeManager.registerApi(OfflineApi.class);
        BridgeManager.registerApi(PermissionApi.class);
        BridgeManager.registerApi(LocationApi.class);
        BridgeManager.registerApi(DownloaderApi.class);
        BridgeManager.registerApi(ContactsApi.class);
        BridgeManager.registerApi(QRApi.class);
        BridgeManager.registerApi(DialogApi.class);
        BridgeManager.registerApi(AdApi.class);

        // 注册fragment路由
        FragManager.routerFragment("/qdoo_home", HomeFragment.class);
        FragManager.routerFragment("/qdoo_down", DownFragment.class);
        FragManager.routerFragment("/qdoo_history", HistoryFragment.class);
        FragManager.routerFragment("/qdoo_category", CategoryFragment.class);
        FragManager.routerFragment("/qdoo_more", MoreFragment.class);
    }

    /**
     * Returns null until init has completed its main-process check.
     */
    public static Application getApp() {
        return sApplication;
    }

    public static void openFeedback(Context context, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openFeedback>>> " + extra);
        Bundle bundle = IntentManager.getOpenPageExtras("feedback.html", extra);
        IntentManager.open(context, bundle);
    }

    public static void openSetting(Context context, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openSetting>>> " + extra);
        Bundle bundle = IntentManager.getOpenPageExtras("setting.html", extra);
        IntentManager.open(context, bundle);
    }

    public static void openWithdraw(Context context, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openWithdraw>>> " + extra);
        Bundle bundle = IntentManager.getOpenPageExtras("withdraw.html", extra);
        IntentManager.open(context, bundle);
    }

    public static void openAccount(Context context, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openAccount>>> " + extra);
        Bundle bundle = IntentManager.getOpenPageExtras("account.html", extra);
        IntentManager.open(context, bundle);
    }

    public static void openHtml(Context context, String url, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openHtml>>> " + extra);
        Bundle newExtra = IntentManager.getOpenHtmlExtras(url, extra);
        IntentManager.open(context, newExtra);
    }

    @SuppressWarnings("unused")
    public static void openApp(Context context, String pkgName, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openApp>>> " + pkgName + " " + extra);
        Bundle bundle = IntentManager.getOpenAppExtras(pkgName, extra);
        IntentManager.open(context, bundle);
    }

    /**
     * Caller extras are not accepted here; the login page always gets show_bar "true" and
     * immersive_screen "false" as strings.
     */
    public static void openLogin(Context context) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        QDooLogger.debug("QDoo.openLogin>>> ");
        Bundle extra = new Bundle();
        extra.putString("show_bar", "true");
        extra.putString("immersive_screen", "false");
        Bundle bundle = IntentManager.getOpenPageExtras("login.html", extra);
        IntentManager.open(context, bundle);
    }

    public static void openLink(Context context, String link, Bundle extra) {
        if (!sInitialized.get()) {
            Log.e(TAG, "uninitialized");
            return;
        }
        // A null or empty link returns silently, without the debug log.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        QDooLogger.debug("QDoo.openLink>>> " + link);
        // 查找转换链接表
        link = LinkManager.checkMappingLink(context, link);
        // 是否为黑名单链接
        if (LinkManager.checkBlacklistLink(context, link)) {
            // The blacklist check runs on the already-mapped link, so a mapping entry can change
            // whether a link is blocked.
            return;
        }
        // 非支持的协议
        if (!IntentManager.isSupportScheme(link)) {
            // Links with a scheme IntentManager does not support go to openDeepLink and stop here,
            // so the router and fragment lookups only see supported schemes.
            LinkManager.openDeepLink(context, link);
            return;
        }
        // 是否为路由链接
        if (RouterManager.openRouter(context, link, extra)) {
            return;
        }
        // 检查是否fragment链接
        if (FragManager.openFragment(context, link, extra)) {
            return;
        }
        // 获取能处理该链接的参数
        Bundle bundle = IntentManager.getLinkExtras(link);
        // When no handler extras are found for the link, nothing opens and nothing is logged.
        if (bundle == null) {
            return;
        }
        // Caller extras are merged last, so any key they share with the link extras overwrites the
        // link's value.
        if (extra != null) {
            bundle.putAll(extra);
        }
        IntentManager.open(context, bundle);
    }
}
