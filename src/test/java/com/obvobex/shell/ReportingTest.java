/*
 * Checks the SDK setup at app start. GDTAction, TeaAgent and UMConfigure are initialised with keys
 * and channel from the manifest meta-data, and CrashReport gets its app id. Page lifecycle events
 * reach GDTAction, TeaAgent and MobclickAgent, and START_APP is logged as often as the
 * page-created report. A missing key skips only its SDK. Each SDK class keeps a static CALLS list
 * that clearCalls empties, so later checks see only new calls. meta returns the package's live
 * meta-data bundle, so a test can change it before QDooShell.init reads it.
 */
package com.obvobex.shell;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDoo;
import com.obvobex.core.QDooLifecycle;
import com.obvobex.shellapp.MainActivity;
import com.qq.gdt.action.GDTAction;
import com.ss.android.common.applog.TeaAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest extends AppTestCase {

    private static final String MAIN = MainActivity.class.getName();

    private static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private static void clearCalls() {
        GDTAction.CALLS.clear();
        TeaAgent.CALLS.clear();
        UMConfigure.CALLS.clear();
        MobclickAgent.CALLS.clear();
    }

    /**
     * Robolectric makes a new Application for each test of one JVM while QDoo.init (which hands the
     * application to QDooLifecycle) runs once per process: give this test's application the
     * dispatcher as a fresh process would have.
     */
    private static void lifecycleOfThisApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only when the recorded application differs from this test's. The private sInitialized
        // flag is reset first so QDooLifecycle.init takes the new application.
        if (QDoo.getApp() != app) {
            Field initialized = QDooLifecycle.class.getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            QDooLifecycle.init(app);
        }
    }

    @Test
    public void startInitialisesEachSdkAndReportsPages() throws Exception {
        Bundle meta = meta();
        // These checks read the init calls made while the application was created, before any log
        // is cleared.
        assertTrue(GDTAction.CALLS.contains("init " + meta.getString("GDT_ACTION_SET_ID")));
        assertTrue(TeaAgent.CALLS.toString(), TeaAgent.CALLS.contains("init aid=" + meta.get("TOUTIAO_AID") + " appName="
                + meta.getString("TOUTIAO_APP_NAME") + " channel=" + meta.getString("QDOO_CHANNEL")));
        assertTrue(UMConfigure.CALLS.contains("init " + meta.getString("UMENG_APP_KEY") + " "
                + meta.getString("QDOO_CHANNEL") + " " + UMConfigure.DEVICE_TYPE_PHONE));
        assertEquals(meta.getString("BUGLY_APP_ID"), CrashReport.getAppID());

        agreed();
        lifecycleOfThisApp();
        // Cleared after agreeing and rebinding the lifecycle, so the events below come only from
        // this start.
        clearCalls();
        // A start from the launcher: the init, then the launcher page, which comes back once.
        Application app = RuntimeEnvironment.getApplication();
        QDooShell.init(app, "default", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Intent.makeMainActivity(new ComponentName(app, MainActivity.class))).setup().pause();
        for (String event : new String[]{"created", "resume", "pause"}) {
            assertTrue(event, GDTAction.CALLS.contains("logAction PAGE_VIEW {\"page\":\"" + MAIN + "\",\"event\":\"" + event + "\"}"));
        }
        assertTrue(TeaAgent.CALLS.containsAll(Arrays.asList(
                "onActivityCreate " + MAIN, "onResume " + MAIN, "onPause " + MAIN)));
        assertTrue(MobclickAgent.CALLS.containsAll(Arrays.asList("onResume " + MAIN, "onPause " + MAIN)));
        // One START_APP for each creation report of the launcher page (one per registered hook).
        main.resume();
        // Compares two counts rather than a fixed number, since the created report may be logged
        // more than once.
        assertEquals(GDTAction.CALLS.toString(),
                Collections.frequency(GDTAction.CALLS, "logAction PAGE_VIEW {\"page\":\"" + MAIN + "\",\"event\":\"created\"}"),
                Collections.frequency(GDTAction.CALLS, "logAction START_APP"));
    }

    @Test
    public void missingKeySkipsOnlyThatSdk() {
        // With GDT_APP_SECRET_KEY removed, GDTAction gets no call at all. The other SDKs still
        // start and report channel "other", the second argument of QDooShell.init.
        meta().remove("GDT_APP_SECRET_KEY");
        clearCalls();
        QDooShell.init(RuntimeEnvironment.getApplication(), "other", false);
        assertTrue(GDTAction.CALLS.toString(), GDTAction.CALLS.isEmpty());
        assertTrue(TeaAgent.CALLS.toString(), TeaAgent.CALLS.get(0).endsWith("channel=other"));
        assertTrue(UMConfigure.CALLS.toString(), UMConfigure.CALLS.get(0).contains(" other "));
    }
}
