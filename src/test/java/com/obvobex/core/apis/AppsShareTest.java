/*
 * Checks that the bridge's link, app and share methods reach the Android system. Two fake
 * activities are registered in Robolectric's package manager, the test page is opened, and the
 * bridge is called as a page script would call it. Results are read from the application's queue
 * of started activities. Each intent is taken right after the call that starts it, before the next
 * call queues another.
 */
package com.obvobex.core.apis;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvobex.core.ui.WebNorActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsShareTest extends BridgeTestCase {

    @Test
    public void pageOpensLinksAndAppsFindsInstalledAppsAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // A launcher activity in another package, for checkAppExist, getAppList and openApp to
        // find.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(game);
        packages.addIntentFilterForActivity(game, launcher);
        // An activity that takes plain-text sends; the share intent inside the chooser is expected
        // to name this component.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        packages.addActivityIfNotPresent(chat);
        packages.addIntentFilterForActivity(chat, send);
        // Opening the page takes its own activity off the started queue, so the next queued intent
        // comes from a bridge call.
        Page page = new Page(open(PAGE).getWindow().getDecorView());

        page.call("openUrl", "{\"url\":\"http://h5.qdoo.test/other.html\",\"title\":\"其他\"}");
        Intent opened = next(app, WebNorActivity.class);
        assertEquals("http://h5.qdoo.test/other.html", opened.getStringExtra("url"));
        assertEquals("其他", opened.getStringExtra("title"));

        // checkAppExist answers at once with the string "true" or "false" rather than through a
        // callback.
        assertEquals("true", page.call("checkAppExist", "{\"package_name\":\"com.example.game\"}"));
        assertEquals("false", page.call("checkAppExist", "{\"package_name\":\"com.example.none\"}"));
        JSONArray list = new JSONArray(page.call("getAppList", "{}"));
        // The list must hold both the fake game and the app's own package; the whole list is the
        // failure message.
        assertTrue(list.toString(), list.toString().contains("\"com.example.game\"") && list.toString().contains("\"" + app.getPackageName() + "\""));

        page.call("openApp", "{\"package_name\":\"com.example.game\",\"params\":{\"level\":\"3\"}}");
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(game, launched.getComponent());
        // Each entry of params arrives as a string extra on the launch intent, here level = "3".
        assertEquals("3", launched.getStringExtra("level"));

        assertEquals(0, page.request("shareMessage", "{\"title\":\"好游戏\",\"message\":\"快来玩\"}").getInt("code"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chat, share.getComponent());
        assertEquals("text/plain", share.getType());
        // The shared text is the title followed by the message and one trailing space.
        assertEquals("好游戏快来玩 ", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
