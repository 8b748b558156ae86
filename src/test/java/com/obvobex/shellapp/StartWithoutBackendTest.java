/*
 * Starts the app while the API base URL points where nothing answers. The error view shows
 * NETWORK_ERROR, and retry after switching back to the backend loads home and its theme colour. A
 * second start after the backend stops uses the config kept from the first. With LOCAL_DATA_MOCK
 * on, home and the offline list come from local data with no server. mockOff switches the
 * ApiServer common mock off after each test.
 */
package com.obvobex.shellapp;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.frags.HomeFragmentTest;
import com.obvobex.core.http.Http;
import com.obvobex.core.request.api.ApiServer;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.BackendStub;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartWithoutBackendTest extends AppTestCase {

    /** A base URL on a port of this machine where nothing listens. */
    private static String closedPort() throws IOException {
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
        // that port unused, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static RecyclerView.Adapter<?> home(MainActivity activity) {
        RecyclerView home = activity.findViewById(R.id.qdoo_base_home_recycler);
        // Null until the home list is in the layout, so the awaits below check for null first.
        return home == null ? null : home.getAdapter();
    }

    @After
    public void mockOff() {
        Http.create(ApiServer.class).getCommon().setMockEnable(false);
    }

    @Test
    public void backendDownShowsErrorAndRetryLoadsHome() throws IOException {
        agreed();
        // Clearing the config makes this start request it from the closed port.
        AppConfigModel.setConfig(null);
        QDooSettings.setApiUrl(closedPort());
        final MainActivity activity = launch().get();
        final View error = activity.findViewById(R.id.qdoo_base_main_error);
        await("error view", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("NETWORK_ERROR", ((TextView) activity.findViewById(R.id.qdoo_base_main_error_msg)).getText().toString());

        // The URL is restored before the retry, so the retry reaches the backend and its theme
        // colour is applied.
        QDooSettings.setApiUrl(backend.url());
        activity.findViewById(R.id.qdoo_base_main_error_retry).performClick();
        await("home data", () -> home(activity) != null && home(activity).getItemCount() > 7);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("#FF5A3C", QDooSettings.getThemeColor());
    }

    @Test
    public void secondStartWithBackendDownUsesCachedConfig() {
        agreed();
        AppConfigModel.setConfig(null);
        // A backend of its own, so stopping it leaves the shared backend field untouched.
        BackendStub own = BackendStub.start();
        QDooSettings.setApiUrl(own.url());
        final MainActivity first = launch().get();
        await("home data", () -> home(first) != null && home(first).getItemCount() > 7);
        own.stop();

        // Only the in-memory config is cleared; the copy kept by the first start remains for the
        // second.
        AppConfigModel.setConfig(null);
        final MainActivity second = launch().get();
        // the refused connection answers before the cached config is applied
        await("cached home", () -> home(second) != null && home(second).getItemCount() > 7);
        assertEquals(View.GONE, second.findViewById(R.id.qdoo_base_main_error).getVisibility());
    }

    @Test
    public void localMockDataNeedsNoServer() throws IOException {
        // The manifest's LOCAL_DATA_MOCK set to "true"; MainApplication reads it as it is created.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("LOCAL_DATA_MOCK", "true");
        // Runs onCreate again so the changed meta-data is read.
        app.onCreate();
        QDooSettings.setApiUrl(closedPort());
        agreed();
        AppConfigModel.setConfig(null);
        // The mock offline list uninstalls this host's package.
        PreferenceUtil.putString(app, "web_offline_property", "mock.qdoo.test", "0.9");

        final MainActivity activity = launch().get();
        await("mock home", () -> home(activity) != null && home(activity).getItemCount() > 7);
        // The stored version leaving "0.9" shows the local offline list was applied.
        await("mock offline list", () -> !"0.9".equals(PreferenceUtil.getString(app, "web_offline_property", "mock.qdoo.test")));
        assertEquals("#2299FF", QDooSettings.getThemeColor());
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) home(activity);
        // The home layout as item type names, with ×n for runs of the same type.
        assertEquals("HomeResourceBanner, HomeNav, HomeTitle, HomeAppGridSimple×4, HomeTitle, HomeAppBanner, "
                + "HomeTitle, HomeMore×2, HomeFoot", HomeFragmentTest.shape(adapter));
        // The last item is the footer, whose data is the local demo line.
        assertEquals("—— 趣玩 · 本地演示数据 ——", adapter.getItem(adapter.getItemCount() - 1).getData());
    }
}
