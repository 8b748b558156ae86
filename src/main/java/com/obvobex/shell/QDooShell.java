/*
 * Starts the app's third-party reporting services from one init call: GDTReport, the TeaAgent
 * analytics agent, Umeng analytics, Bugly crash reporting, then push. Each service reads its keys
 * from app metadata through Utils.getMeta. An empty key or thrown exception is caught and logged
 * inside that service's own method, so one failing service does not stop the ones after it. The
 * first three skip non-main processes and, once started, register QDooLifecycle callbacks that
 * forward activity events to their SDK. The Application is kept in a static field for getApp.
 */
package com.obvobex.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvobex.core.QDooLifecycle;
import com.obvobex.core.utils.QuidUtil;
import com.obvobex.shell.push.PushManager;
import com.obvobex.shell.report.GDTReport;
import com.obvobex.shell.utils.Utils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class QDooShell {
    private static final String TAG = "QDooShell";

    /**
     * Set at the start of init; getApp returns null before init has run.
     */
    private static Application sApp;

    public static Application getApp() {
        return sApp;
    }

    /**
     * Must run with the Application before getApp is used. The services start in the order below,
     * and PushManager.initPush is called outside any catch here, so an exception from it reaches
     * the caller.
     */
    public static void init(Application app, String channel, boolean debug) {
        sApp = app;
        initGDT(app);
        initTeaAgent(app, channel, debug);
        initUMENG(app, channel, debug);
        initCrashReport(app, channel, debug);
        PushManager.initPush(app);
    }

    private static void initGDT(Application app) {
        // Returns early outside the main process, so this service and its lifecycle callbacks are
        // set up only in the main process.
        if (Utils.notMainProcess(app)) {
            return;
        }
        // Holds the start time until after registration, when it is replaced by the elapsed
        // milliseconds that are logged.
        long time = System.currentTimeMillis();
        try{
            String key = Utils.getMeta(app, "GDT_ACTION_SET_ID");
            String secret = Utils.getMeta(app, "GDT_APP_SECRET_KEY");
            // Both keys are checked before GDTReport.init, so a missing one throws into the catch
            // below and no lifecycle callbacks are registered.
            if (TextUtils.isEmpty(key)) {
                throw new Exception("invalid GDT_ACTION_SET_ID");
            }
            if (TextUtils.isEmpty(secret)) {
                throw new Exception("invalid GDT_APP_SECRET_KEY");
            }
            GDTReport.init(app, key, secret);
            // START_APP is logged once for each creation of an activity started with
            // MAIN/LAUNCHER, so its later resumes are not counted as starts.
            QDooLifecycle.register(new QDooLifecycle.SimpleLifecycle() {
                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);
                    GDTReport.onActivityCreate(activity);
                    // Any failure while reading the intent is swallowed so it cannot break the
                    // creation of the activity.
                    try {
                        Intent intent = activity.getIntent();
                        String action = intent.getAction();
                        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                            && Intent.ACTION_MAIN.equals(action)) {
                            GDTReport.logAction("START_APP");
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onResume(Activity activity) {
                    super.onResume(activity);
                    GDTReport.onResume(activity);
                }

                @Override
                public void onPause(Activity activity) {
                    super.onPause(activity);
                    GDTReport.onPause(activity);
                }
            });
            time = System.currentTimeMillis() - time;
            Log.d(TAG, "initGDT：" + key + " " + time + " ms");
        } catch (Exception ex) {
            Log.e(TAG, "initGDT:" + ex.getLocalizedMessage());
        }
    }

    private static void initTeaAgent(Application app, String channel, boolean debug) {
        if (Utils.notMainProcess(app)) {
            return;
        }
        long time = System.currentTimeMillis();
        try{
            int aid = Utils.stringToInt(Utils.getMeta(app, "TOUTIAO_AID"));
            String app_name = Utils.getMeta(app, "TOUTIAO_APP_NAME");
            // Only a positive aid passes; zero or a negative result from Utils.stringToInt aborts
            // setup before TeaAgent.init is called.
            if (aid <= 0) {
                throw new Exception("invalid TOUTIAO_AID");
            }
            if (TextUtils.isEmpty(app_name)) {
                throw new Exception("invalid TOUTIAO_APP_NAME");
            }
            TeaConfigBuilder configBuilder = TeaConfigBuilder.create(app)
                    .setAppName(app_name)
                    .setChannel(channel)
                    .setAid(aid);
            TeaAgent.init(configBuilder.createTeaConfig());
            TeaAgent.setDebug(debug);
            QDooLifecycle.register(new QDooLifecycle.SimpleLifecycle() {
                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);
                    TeaAgent.onActivityCreate(activity);
                }

                @Override
                public void onResume(Activity activity) {
                    super.onResume(activity);
                    TeaAgent.onResume(activity);
                }

                @Override
                public void onPause(Activity activity) {
                    super.onPause(activity);
                    TeaAgent.onPause(activity);
                }
            });
            // Runs after the callbacks are registered, so if it throws, the catch logs a failure
            // while the callbacks stay registered.
            TeaAgent.setUserUniqueID(QuidUtil.getQuid(app));
            time = System.currentTimeMillis() - time;
            Log.d(TAG, "initTeaAgent：" + app_name + " " + time + " ms");
        } catch (Exception ex) {
            Log.e(TAG, "initTeaAgent:" + ex.getLocalizedMessage());
        }
    }

    private static void initUMENG(Application app, String channel, boolean debug) {
        if (Utils.notMainProcess(app)) {
            return;
        }
        long time = System.currentTimeMillis();
        try{
            String key = Utils.getMeta(app, "UMENG_APP_KEY");
            if (TextUtils.isEmpty(key)) {
                throw new Exception("invalid UMENG_APP_KEY");
            }
            UMConfigure.init(app, key, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(debug);
            // Page collection is set to manual before the callbacks are registered; only resume
            // and pause are forwarded to MobclickAgent, with no create hook.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
            QDooLifecycle.register(new QDooLifecycle.SimpleLifecycle() {
                @Override
                public void onResume(Activity activity) {
                    super.onResume(activity);
                    MobclickAgent.onResume(activity);
                }

                @Override
                public void onPause(Activity activity) {
                    super.onPause(activity);
                    MobclickAgent.onPause(activity);
                }
            });
            time = System.currentTimeMillis() - time;
            Log.d(TAG, "initUMENG：" + key + " " + time + " ms");
        } catch (Exception ex) {
            Log.e(TAG, "initUMENG:" + ex.getLocalizedMessage());
        }
    }

    /**
     * Runs in every process, unlike the other services, and enables upload only where the process
     * name matches the package name or cannot be read.
     */
    private static void initCrashReport(Context context, String channel, boolean debug) {
        long time = System.currentTimeMillis();
        try{
            String app_id = Utils.getMeta(context, "BUGLY_APP_ID");
            if (TextUtils.isEmpty(app_id)) {
                throw new Exception("invalid BUGLY_APP_ID");
            }
            String packageName = context.getPackageName();
            String processName = Utils.getCurrentProcessName(context);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // For package a.b, process a.b gives true, a.b:push gives false, and a null process
            // name gives true.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setAppChannel(channel);
            CrashReport.initCrashReport(context, app_id, debug, strategy);
            time = System.currentTimeMillis() - time;
            Log.d(TAG, "initCrashReport：" + app_id + " " + time + " ms");
        } catch (Exception ex) {
            Log.e(TAG, "initCrashReport:" + ex.getLocalizedMessage());
        }
    }
}
