/*
 * Tests, under Robolectric, the web pages that QDoo links and openers start: which activity each
 * one starts and with which extras. It also covers how an opened page handles load errors, retry,
 * toolbar back and close, downloads, geolocation prompts and mixed content. A final case shows how
 * a page subclass gets its views bound and its presenter's changes reported. Each test takes the
 * intent the opener queued on the application and builds the activity from it. The page's WebView
 * is then driven through its shadow's web view client, chrome client and download listener.
 * Helpers build the request and error objects the client expects and decode the JSON payload
 * carried in a page URL.
 */
package com.obvobex.core.ui;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDoo;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.mvp.bind.BindPresenter;
import com.obvobex.core.mvp.bind.BindView;
import com.obvobex.core.mvp.model.Presenter;
import com.obvobex.core.mvp.utils.WatchObserver;
import com.obvobex.core.web.basic.BasicWebView;
import com.obvobex.core.web.basic.BasicErrorView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: web pages opened by links and the page openers, in the activity their mode asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestCase {

    @Test
    public void httpLinkLoadsInAWebPageWithErrorRetryBackAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        // The from=home query parameter also becomes its own from extra, next to the full url.
        String url = "http://h5.qdoo.test/index.html?from=home";
        // Without a config colour the page takes the theme colour resource.
        QDooSettings.setThemeColor(null);
        QDoo.openLink(app, url, null);
        Intent intent = next(app, WebNorActivity.class);
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals("home", intent.getStringExtra("from"));
        // Only create runs at first, so the first load and the theme colour are checked before
        // start and resume.
        ActivityController<WebNorActivity> controller = Robolectric.buildActivity(WebNorActivity.class, intent).create();
        WebNorActivity page = controller.get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(app.getResources().getColor(R.color.qdoo_base_theme_color), page.getThemeColor());
        // isShown needs an attached, visible window, so the lifecycle runs up to visible before
        // the error checks.
        controller.start().postCreate(null).resume().visible();

        // A failed main-frame load shows the error view; retry reloads, and a good load hides it.
        shadow.getWebViewClient().onReceivedError(web, request(url), error("net::ERR_CONNECTION_REFUSED"));
        View errorView = page.findViewById(R.id.qdoo_base_web_error_retry);
        assertTrue(errorView.isShown());
        // The error description from the web engine appears as text on the page.
        assertTrue(texts(page).contains("net::ERR_CONNECTION_REFUSED"));
        errorView.performClick();
        // A click on retry reloads the WebView exactly once.
        assertEquals(1, shadow.getReloadInvocations());
        // A load that starts and finishes with no error in between clears the error view. The hide
        // can be animated, so the test waits for it.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebViewClient().onPageFinished(web, url);
        await("error view hidden", () -> !errorView.isShown());

        // A failure reported while a good load fades the error view out shows it fully again.
        View errorPanel = find(page.getWindow().getDecorView(), BasicErrorView.class);
        shadow.getWebViewClient().onReceivedError(web, request(url), error("net::ERR_CONNECTION_REFUSED"));
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebViewClient().onPageFinished(web, url);
        // The second error is posted 300 ms after the good load finishes, while the fade-out is
        // still running. The 600 ms idle covers both.
        web.postDelayed(() -> shadow.getWebViewClient().onReceivedError(web, request(url), error("net::ERR_CONNECTION_RESET")), 300);
        idle(600);
        assertTrue(errorView.isShown());
        // An alpha of exactly 1, with zero tolerance, shows the fade was undone rather than just
        // stopped partway.
        assertEquals(1f, errorPanel.getAlpha(), 0f);

        // Toolbar back steps back in the page history; close finishes the page.
        shadow.setCanGoBack(true);
        page.findViewById(R.id.qdoo_base_actionbar_left_one).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The left-two button finishes the page even though its history could still go back.
        page.findViewById(R.id.qdoo_base_actionbar_left_two).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openersPickTheActivityAndExtrasOfTheirMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // openHtml always loads page.html and carries the requested file name inside the URL's
        // Base64 payload.
        QDoo.openHtml(app, "game.html", null);
        Intent html = next(app, WebNorActivity.class);
        assertEquals("/pages/prod/page.html", Uri.parse(html.getStringExtra("url")).getPath());
        assertEquals("game.html", payload(html).getString("name"));
        // Each named opener maps to /pages/prod/<name>.html with the bar shown, and assertPage
        // checks both.
        QDoo.openFeedback(app, null);
        assertPage(next(app, WebNorActivity.class), "feedback");
        QDoo.openSetting(app, null);
        assertPage(next(app, WebNorActivity.class), "setting");
        QDoo.openWithdraw(app, null);
        assertPage(next(app, WebNorActivity.class), "withdraw");
        QDoo.openAccount(app, null);
        assertPage(next(app, WebNorActivity.class), "account");
        QDoo.openLogin(app);
        assertPage(next(app, WebNorActivity.class), "login");

        // action=app opens the app page full screen without bars; task_mode picks a task page, kept for that app.
        String appId = "web-app-" + System.nanoTime();
        QDoo.openLink(app, "https://h5.qdoo.test/?action=app&app_id=" + appId, null);
        Intent game = next(app, WebAppActivity.class);
        assertEquals(appId, payload(game).getString("app_id"));
        // Unlike the plain pages, the app page hides the bar and turns swipe back off.
        assertEquals(Arrays.asList("false", "true", "true", "true", "false"), extras(game, "show_bar", "full_screen", "keep_screen", "show_loading", "swipe_back"));
        String taskId = "web-task-" + System.nanoTime();
        QDoo.openLink(app, "https://h5.qdoo.test/?action=app&task_mode=1&app_id=" + taskId, null);
        // Read from the raw next started intent because the class may be any one of three task
        // activities.
        Intent task = shadowOf(app).getNextStartedActivity();
        String taskClass = task.getComponent().getClassName();
        // Which task slot is free is not fixed, so only membership in the three classes is
        // checked.
        assertTrue(taskClass, Arrays.asList(WebTask1Activity.class.getName(), WebTask2Activity.class.getName(),
                WebTask3Activity.class.getName()).contains(taskClass));
        assertEquals("true", task.getStringExtra("task_mode"));
        // The next new app in task mode takes another slot, not the first app's.
        QDoo.openLink(app, "https://h5.qdoo.test/?action=app&task_mode=1&app_id=" + taskId + "-next", null);
        assertNotEquals(taskClass, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening the first task app again, even without task_mode, returns to the slot it already
        // holds.
        QDoo.openLink(app, "https://h5.qdoo.test/?action=app&app_id=" + taskId, null);
        assertEquals(taskClass, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        QDoo.openLink(app, "qdoo://fragment/qdoo_more?id=c_puzzle&title=益智解谜", null);
        Intent fragment = next(app, BaseFragmentActivity.class);
        assertEquals(Arrays.asList("c_puzzle", "益智解谜"), extras(fragment, "id", "title"));
    }

    /** A page's download goes to the system download manager; the browser opens only when nothing was queued. */
    @Test
    public void pageDownloadIsQueuedNotOpenedInTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        QDoo.openLink(app, "http://h5.qdoo.test/index.html", null);
        WebNorActivity page = Robolectric.buildActivity(WebNorActivity.class, next(app, WebNorActivity.class)).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        String file = backend.url() + "/files/qdoo-readme.txt";
        // Arguments are the URL, user agent, an empty content disposition, the MIME type and a
        // length of 4096. With no disposition, the destination name comes from the URL's last
        // segment.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "agent", "", "text/plain", 4096);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches the download manager, for the page's URL.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(file), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals("qdoo-readme.txt", shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getLastPathSegment());
        // No activity is started, so the browser does not open for a download that was queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A page gets neither the device's location nor insecure content inside a secure page. */
    @Test
    public void pageGetsNoLocationAndNoMixedContent() {
        Application app = RuntimeEnvironment.getApplication();
        QDoo.openLink(app, "https://h5.qdoo.test/map.html", null);
        WebNorActivity page = Robolectric.buildActivity(WebNorActivity.class, next(app, WebNorActivity.class)).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        List<Boolean> allowed = new ArrayList<>();
        // The prompt callback records what the chrome client grants. A single false means the
        // origin was refused exactly once.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.qdoo.test",
                (origin, allow, retain) -> allowed.add(allow));
        assertEquals(Collections.singletonList(false), allowed);
        // Mixed content is set to never allowed, so an https page loads no http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** A page binds what its base classes declare; its presenter hears each change of its fields once, until the page pauses. */
    @Test
    public void pageBindsBaseClassViewsAndItsPresenterHearsChanges() {
        Application app = RuntimeEnvironment.getApplication();
        // BoundPage is started directly with a url extra rather than through an opener.
        Intent intent = new Intent(app, BoundPage.class).putExtra("url", "http://h5.qdoo.test/index.html");
        ActivityController<BoundPage> controller = Robolectric.buildActivity(BoundPage.class, intent).setup();
        BoundPage page = controller.get();
        // mWeb is declared on BasePage, so the binding has to include fields of the superclass.
        assertSame(page.findViewById(R.id.qdoo_base_web_view), page.mWeb);
        // The presenter class comes from the BindPresenter annotation on BoundPage.
        PagePresenter presenter = page.getPresenter(PagePresenter.class);
        // The first pass is heard once, however long the main thread takes to run the callback.
        idle(300);
        await("first change", () -> page.heard > 0);
        // After the 300 ms idle and the wait, heard must be exactly 1, so the first pass was not
        // reported twice.
        assertEquals(1, page.heard);
        // Writing the volatile mState from the test thread is reported as a second change.
        presenter.mState = "changed";
        await("change heard", () -> page.heard == 2);

        Set<Thread> loops = new HashSet<>();
        // Every live thread with a WatchObserver frame on its stack counts as a watch loop, and
        // this page must have exactly two.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(WatchObserver.class.getName())) {
                    loops.add(thread.getKey());
                }
            }
        }
        assertEquals(2, loops.size());
        // Pausing the page must end both loops; the test waits until neither thread is alive.
        controller.pause();
        await("watch threads ended", () -> loops.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Holds the bound view field and the change counter, so both binding and presenter callbacks
     * are checked on a superclass of the annotated page.
     */
    public static class BasePage extends WebNorActivity {
        @BindView(R.id.qdoo_base_web_view)
        BasicWebView mWeb;
        /**
         * Raised by the presenter's onChanged; the test reads it to count reports.
         */
        int heard;
    }

    /**
     * The annotation sits on the subclass, while the bound field and the onChanged callback live
     * on base classes.
     */
    @BindPresenter(PagePresenter.class)
    public static class BoundPage extends BasePage {
    }

    /**
     * Adds nothing of its own; mState and onChanged come from BasePresenter.
     */
    public static class PagePresenter extends BasePresenter {
    }

    public static class BasePresenter extends Presenter<BasePage> {
        /**
         * The test changes this field to make the presenter report a second change; volatile makes
         * the write visible across threads.
         */
        volatile String mState = "new";

        @Override
        public void onChanged(BasePage page) {
            // Each report raises the page's count by one.
            page.heard++;
        }
    }

    /**
     * Only the URL path is compared, so query parameters such as a payload do not matter here.
     */
    private static void assertPage(Intent page, String name) {
        assertEquals("/pages/prod/" + name + ".html", Uri.parse(page.getStringExtra("url")).getPath());
        assertEquals("true", page.getStringExtra("show_bar"));
    }

    /**
     * Values come back in the same order as the keys, with null for any key the intent lacks.
     */
    private static List<String> extras(Intent intent, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(intent.getStringExtra(key));
        }
        return values;
    }

    /** The JSON the page URL carries in its payload parameter. */
    private static JSONObject payload(Intent intent) throws Exception {
        // The payload parameter holds Base64 text of UTF-8 JSON. It is decoded with DEFAULT flags,
        // turned into a String, then parsed.
        String payload = Uri.parse(intent.getStringExtra("url")).getQueryParameter("payload");
        return new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8"));
    }

    /**
     * isForMainFrame returns true so the failure counts as the page's own load, the case in which
     * the error view is shown.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The code is always ERROR_CONNECT; only the description changes between calls, and that is
     * the text the error view shows.
     */
    private static WebResourceError error(final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return description; }
        };
    }
}
