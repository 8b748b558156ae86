package com.obvobex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.QDooSettings;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.utils.GsonUtil;
import com.obvobex.core.utils.PreferenceUtil;
import com.obvobex.shellapp.MainActivity;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the job tests: the backend stand-in runs for each test class, the app's API
 * setting points at it, and helpers run the main looper while background work finishes.
 */
public abstract class AppTestCase {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private AppConfigModel mConfigBefore;

    @Before
    public void pointAtBackend() {
        QDooSettings.setApiUrl(backend.url());
        mConfigBefore = AppConfigModel.getConfig();
    }

    @After
    public void clearApiUrl() {
        QDooSettings.setApiUrl(null);
        AppConfigModel.setConfig(mConfigBefore);
    }

    /** The start config the backend stand-in serves, to change before useConfig. */
    protected static JSONObject catalogStart() throws JSONException {
        return new JSONObject(new Scanner(AppTestCase.class.getResourceAsStream("/backend/catalog.json"), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("start");
    }

    /** Installs a start config as a fresh fetch leaves it, so the next start uses it. */
    protected static void useConfig(JSONObject start) throws Exception {
        AppConfigModel config = GsonUtil.toBean(AppConfigModel.class, start.toString());
        config.setPrepared(true);
        AppConfigModel.setConfig(config);
    }

    /** Marks the agreement as given, as a user who agreed before. */
    protected static void agreed() {
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "agreement", "state", "agree");
    }

    /** Launches the app's launcher activity as the system would. */
    protected static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The next activity the app started, which must be of the given class. */
    protected static Intent next(Application app, Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Drops the activities started so far, so that next() sees only later ones. */
    protected static void dropStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what was started before
        }
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    /** A started server on a free port of 127.0.0.1 that answers one path with the handler; the test stops it. */
    protected static HttpServer serve(String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(path, handler);
        server.start();
        return server;
    }

    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                idle(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets background threads run for a moment, then runs what the main looper has due. */
    protected static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The texts of every shown TextView under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first view of the type under the view, depth first. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
