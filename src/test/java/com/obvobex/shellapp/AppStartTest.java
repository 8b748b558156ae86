/*
 * Starts the app against the local backend with the agreement given, and checks that home fills
 * from backend data and that login stores the device quid as both auth uid and auth code. A second
 * start with splash_options removed from the start config must still log in.
 */
package com.obvobex.shellapp;

import android.support.v7.widget.RecyclerView;

import com.obvobex.AppTestCase;
import com.obvobex.core.R;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.utils.QuidUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {

    @Test
    public void startShowsHomeFromBackendAndLogsIn() {
        agreed();
        final MainActivity activity = launch().get();
        await("home data", () -> {
            RecyclerView home = activity.findViewById(R.id.qdoo_base_home_recycler);
            // Waits on the item count, not only on an adapter being set.
            return home != null && home.getAdapter() != null && home.getAdapter().getItemCount() > 7;
        });
        assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("首页", "分类", "下载")));
        String quid = QuidUtil.getQuid(activity);
        // Login finishes after the home screen, so it is awaited separately.
        await("login", () -> quid.equals(UserManager.getAuthUid(activity)));
        assertEquals(quid, UserManager.getAuthCode(activity));
    }

    /** With no splash in the config the splash reports hidden at once, and the login follows. */
    @Test
    public void startWithoutSplashStillLogsIn() throws Exception {
        agreed();
        // Cleared so a value from an earlier login cannot satisfy the await below.
        UserManager.setAuthUid(RuntimeEnvironment.getApplication(), "");
        // The start config is taken, stripped of its splash and served in place of the default.
        JSONObject start = catalogStart();
        start.remove("splash_options");
        useConfig(start);
        final MainActivity activity = launch().get();
        String quid = QuidUtil.getQuid(activity);
        await("login", () -> quid.equals(UserManager.getAuthUid(activity)));
    }
}
