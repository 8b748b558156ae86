package com.obvobex.core.apis;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.widget.GridView;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.ui.BaseActivity;
import com.obvobex.core.ui.BaseFragmentActivity;
import com.obvobex.core.ui.WebNorActivity;
import com.obvobex.core.web.web.QWebViewClient;
import com.obvobex.core.web.web.listener.OnLoadListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest extends BridgeTestCase {

    @Test
    public void pageDrivesLoadingResourcesThemeRestartAndExitOfWebNorActivity() throws Exception {
        Activity activity = open(PAGE + "?show_loading=true");
        assertTrue(activity instanceof WebNorActivity);
        // WebNorActivity loads the link itself, query included, so that whole link is what a
        // restart must load again.
        drivesContainer(activity, PAGE + "?show_loading=true");
    }

    @Test
    public void pageDrivesLoadingResourcesThemeRestartAndExitOfWebFragment() throws Exception {
        // Uri.encode keeps the page URL's own characters inside the url parameter; the restart is
        // then expected to load just PAGE.
        Activity activity = open("qdoo://fragment/com.obvobex.core.ui.WebFragment?show_loading=true&url=" + Uri.encode(PAGE));
        assertTrue(activity instanceof BaseFragmentActivity);
        drivesContainer(activity, PAGE);
    }

    /** loading_timeout arrives from the link as a string; the overlay then gives up after it. */
    @Test
    public void linkLoadingTimeoutHidesTheOverlay() throws Exception {
        String query = "show_loading=true&loading_timeout=300";
        for (String link : new String[]{PAGE + "?" + query,
                "qdoo://fragment/com.obvobex.core.ui.WebFragment?" + query + "&url=" + Uri.encode(PAGE)}) {
            Activity activity = open(link);
            new Page(activity.getWindow().getDecorView()).call("setTaskOptions", "{\"name\":\"星际游戏\",\"icon\":\"\"}");
            View loading = activity.findViewById(R.id.qdoo_base_web_loading_name);
            // Lets posted work run before checking that the overlay is up.
            idle(10);
            assertTrue(link, loading.isShown());
            long start = System.currentTimeMillis();
            // No setReady call is made, so only the timeout can hide the overlay.
            await("loading timeout of " + link, () -> !loading.isShown());
            // Read as 0, the timeout would fall back to 10 s.
            assertTrue(link, System.currentTimeMillis() - start < 5000);
        }
    }

    private void drivesContainer(Activity activity, String url) throws Exception {
        View root = activity.getWindow().getDecorView();
        Page page = new Page(root);
        View loading = activity.findViewById(R.id.qdoo_base_web_loading_name);
        assertTrue(loading.isShown());
        // The task name becomes the overlay's text.
        page.call("setTaskOptions", "{\"name\":\"星际游戏\",\"icon\":\"\"}");
        idle(10);
        assertEquals("星际游戏", ((TextView) loading).getText().toString());
        page.call("setReady", "{}");
        // Gives the hide that follows setReady time to finish before the overlay is checked.
        idle(400);
        assertFalse(loading.isShown());

        // While resources are enabled, an intercepted request reaches the page as an
        // on_resource_handler callback carrying the request URL.
        page.call("enableResource", "{}");
        intercept(page, PAGE + "/app.js");
        JSONObject event = page.next();
        assertEquals("on_resource_handler", event.getString("method"));
        assertEquals(PAGE + "/app.js", new JSONObject(event.getString("payload")).getString("url"));
        page.call("disableResource", "{}");
        // After disableResource no callback may be loaded, so the last loaded URL must stay the
        // same.
        String last = shadowOf(page.webView).getLastLoadedUrl();
        intercept(page, PAGE + "/app.css");
        idle(50);
        assertEquals(last, shadowOf(page.webView).getLastLoadedUrl());

        // setThemeOptions answers "true" at once; #FF336699 is read as the ARGB int 0xFF336699,
        // and keep_screen sets FLAG_KEEP_SCREEN_ON on the window.
        assertEquals("true", page.call("setThemeOptions", "{\"theme_color\":\"#FF336699\",\"keep_screen\":true}"));
        idle(10);
        assertEquals(0xFF336699, ((BaseActivity) activity).getThemeColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        page.call("restart", "{}");
        idle(50);
        // A fresh Page looks up the web view and bridge again after the restart and must find the
        // starting URL loaded.
        Page restarted = new Page(root);
        assertEquals(url, shadowOf(restarted.webView).getLastLoadedUrl());
        restarted.call("exit", "{}");
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageControlsBackDoubleBackAndMenu() throws Exception {
        WebNorActivity activity = (WebNorActivity) open(PAGE);
        Page page = new Page(activity.getWindow().getDecorView());

        // With back disabled, a back press goes to the page as on_back_handler and the activity
        // stays open.
        page.call("disableBack", "{}");
        activity.onBackPressed();
        assertEquals("on_back_handler", page.next().getString("method"));
        assertFalse(activity.isFinishing());

        page.call("configMenu", "{\"options\":[{\"title\":\"刷新\",\"event\":\"reload\"},{\"title\":\"分享\",\"event\":\"share\"}]}");
        page.call("showMenu", "{}");
        idle(10);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        GridView grid = menu.findViewById(R.id.qdoo_base_menu_dialog_list);
        // Builds the grid's child views so that getChildAt(1) exists for the click.
        shadowOf(grid).populateItems();
        assertEquals(2, grid.getCount());
        // Tapping the second of the two configured options sends its event, share, to the page and
        // closes the menu.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        JSONObject tap = page.next();
        assertEquals("on_menu_handler", tap.getString("method"));
        assertEquals("share", new JSONObject(tap.getString("payload")).getString("event"));
        assertFalse(menu.isShowing());
        page.call("showMenu", "{}");
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.call("hideMenu", "{}");
        idle(10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.call("enableBack", "{}");
        page.call("enableDoubleBack", "{}");
        // With double back on, the first press only shows the toast.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        page.call("disableDoubleBack", "{}");
        // Once double back is off, a single press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The engine asks the web view client about a request the page makes. */
    /** The engine's default hands a request on to the url overload: one request is still one intercept. */
    @Test
    public void oneRequestIsInterceptedOnce() {
        Page page = new Page(open(PAGE).getWindow().getDecorView());
        // A one-element array lets the lambda below count.
        final int[] intercepts = {0};
        QWebViewClient client = (QWebViewClient) shadowOf(page.webView).getWebViewClient();
        // The proxy listener counts onIntercept calls and answers null to every method.
        client.setOnLoadListener((OnLoadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnLoadListener.class}, (proxy, method, args) -> {
                    intercepts[0] += "onIntercept".equals(method.getName()) ? 1 : 0;
                    return null;
                }));
        intercept(page, PAGE + "/app.js");
        assertEquals(1, intercepts[0]);
    }

    /**
     * Hands the web view client a GET sub-resource request for url with no headers, as the engine
     * would for a request the page makes.
     */
    private static void intercept(Page page, final String url) {
        shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }
}
