package com.obvobex.core;

import android.app.Application;
import android.content.Intent;

import com.obvobex.AppTestCase;
import com.obvobex.core.manager.RouterManager;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.ui.BaseFragmentActivity;
import com.obvobex.core.ui.WebNorActivity;
import com.obvobex.scan.ui.QRScanActivity;
import com.obvobex.shell.push.PushService;
import com.obvobex.shellapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: QDoo.openLink routes by the start config, the scheme and the registered routes. */
@RunWith(RobolectricTestRunner.class)
public class QDooLinkTest extends AppTestCase {

    @Test
    public void openLinkFollowsConfigSchemesAndRoutes() {
        agreed();
        AppConfigModel.setConfig(new AppConfigModel());
        MainActivity main = launch().get();
        await("start config", AppConfigModel::isPrepared);
        Application app = RuntimeEnvironment.getApplication();

        // url_mapping of the config: the old link opens the page it maps to.
        QDoo.openLink(main, "http://old.qdoo.test/game/1", null);
        assertEquals("http://h5.qdoo.test/index.html", next(app, WebNorActivity.class).getStringExtra("url"));
        // url_blacklist: nothing opens.
        dropStarted();
        QDoo.openLink(main, "https://blocked.qdoo.test/page", null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A foreign scheme goes to whatever app handles it.
        QDoo.openLink(main, "weixin://dl/scan", null);
        Intent deep = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, deep.getAction());
        assertEquals("weixin://dl/scan", deep.getDataString());

        // Activity routes by name and by routed class name, the query as extras.
        QDoo.openLink(main, "qdoo://activity/qdoo_scan?from=link", null);
        assertEquals("link", next(app, QRScanActivity.class).getStringExtra("from"));
        QDoo.openLink(main, "qdoo://activity/" + QRScanActivity.class.getName(), null);
        next(app, QRScanActivity.class);
        // A routed service by class name; a receiver route broadcasts its path as the action.
        RouterManager.routerService("/qdoo_push", PushService.class);
        QDoo.openLink(main, "qdoo://service/" + PushService.class.getName() + "?task=1", null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        assertEquals("1", service.getStringExtra("task"));
        QDoo.openLink(main, "qdoo://receiver/com.obvobex.action.REFRESH?tab=home", null);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.obvobex.action.REFRESH", broadcast.getAction());
        assertEquals("home", broadcast.getStringExtra("tab"));

        // Fragment links open the fragment page; web links the web page.
        QDoo.openLink(main, "qdoo://fragment/qdoo_down", null);
        assertEquals("qdoo://fragment/qdoo_down", next(app, BaseFragmentActivity.class).getStringExtra("link"));
        QDoo.openLink(main, "https://h5.qdoo.test/index.html#sign", null);
        assertEquals("https://h5.qdoo.test/index.html#sign", next(app, WebNorActivity.class).getStringExtra("url"));
    }
}
