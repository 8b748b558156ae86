package com.obvobex.page;

import android.app.Activity;
import android.webkit.WebView;

import com.obvobex.core.apis.BridgeTestCase;
import com.obvobex.core.web.bridge.BridgeManager;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge jobs' page part for activities the tests hold: calls the interface the app injected
 * into the page's web view as a page script would and reads the callback the app loads.
 */
public abstract class PageCase extends BridgeTestCase {

    private static final String CALLBACK = "javascript:window.__qdoo_bridge_client___handle_callback"
            + " && window.__qdoo_bridge_client___handle_callback('";

    protected static WebView webView(Activity page) {
        return find(page.getWindow().getDecorView());
    }

    /** Calls the bridge method as a page script does. */
    protected static void call(Activity page, String method, String json) {
        ((BridgeManager) shadowOf(webView(page)).getJavascriptInterface("__qdoo_bridge_client__")).call(method, json);
    }

    /** Calls the bridge method with a new request_id; answers the callback for it. */
    protected static JSONObject ask(Activity page, String method, String json) throws Exception {
        WebView web = webView(page);
        String id = method + System.nanoTime();
        call(page, method, new JSONObject(json).put("request_id", id).toString());
        await("answer to " + method, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(id));
        return lastCallback(web);
    }

    /** The message of the last callback loaded into the web view, as the page's function gets it. */
    protected static JSONObject lastCallback(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        if (!url.startsWith(CALLBACK) || !url.endsWith("')")) {
            throw new AssertionError("not a callback: " + url);
        }
        return new JSONObject(jsString(url.substring(CALLBACK.length(), url.length() - 2)));
    }
}
