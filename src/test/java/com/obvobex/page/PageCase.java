package com.obvobex.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDoo;
import com.obvobex.core.web.bridge.BridgeManager;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does a page's part for the bridge jobs: opens a link through the app, calls the interface the
 * app injected into the web view as a page script would and reads the callback the app loads.
 */
public abstract class PageCase extends AppTestCase {

    private static final String CALLBACK = "javascript:window.__qdoo_bridge_client___handle_callback"
            + " && window.__qdoo_bridge_client___handle_callback('";

    /** Dialogs left open would hold DialogManager's queue for the tests after this one. */
    @After
    public void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle(10);
    }

    /** Opens the link through the app and creates the activity it starts. */
    protected static Activity open(String link) {
        QDoo.openLink(RuntimeEnvironment.getApplication(), link, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls the bridge method as a page script does. */
    protected static void call(Activity page, String method, String json) {
        WebView web = webView(page.getWindow().getDecorView());
        ((BridgeManager) shadowOf(web).getJavascriptInterface("__qdoo_bridge_client__")).call(method, json);
    }

    /** Calls the bridge method with a new request_id; answers the callback for it. */
    protected static JSONObject ask(Activity page, String method, String json) throws Exception {
        WebView web = webView(page.getWindow().getDecorView());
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
        String body = url.substring(CALLBACK.length(), url.length() - 2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\\' && "'\"\\".indexOf(body.charAt(i + 1)) >= 0) {
                c = body.charAt(++i);
            } else if (body.startsWith("\\u0025", i)) {
                c = '%';
                i += 5;
            }
            text.append(c);
        }
        return new JSONObject(text.toString());
    }
}
