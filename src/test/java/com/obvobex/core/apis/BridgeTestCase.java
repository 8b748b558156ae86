package com.obvobex.core.apis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
 * Plays the page's part of the JS bridge: opens a link through the app, takes the interface the
 * app injected into the web view, calls it as a page script would and reads what the app hands to
 * the page's callback function.
 */
public abstract class BridgeTestCase extends AppTestCase {

    protected static final String PAGE = "http://h5.qdoo.test/page.html";

    /** Dialogs left open would hold DialogManager's queue for the tests after this one. */
    @After
    public void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle(10);
    }

    /** Opens the link through the app and starts the activity it asked for. */
    protected static Activity open(String link) {
        QDoo.openLink(RuntimeEnvironment.getApplication(), link, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened for " + link, intent);
        try {
            Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clazz, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static class Page {
        final WebView webView;
        final BridgeManager bridge;
        private String mSeen;
        private int mRequests;

        Page(View root) {
            webView = find(root);
            assertNotNull("no web view", webView);
            bridge = (BridgeManager) shadowOf(webView).getJavascriptInterface("__qdoo_bridge_client__");
            assertNotNull("no bridge interface", bridge);
            idle(10);
            mSeen = shadowOf(webView).getLastLoadedUrl();
        }

        /** Calls the bridge as a page script does, from the engine's bridge thread; answers what the call returns. */
        String call(final String method, final String json) {
            final String[] answer = new String[1];
            final Throwable[] fault = new Throwable[1];
            Thread thread = new Thread(() -> {
                try {
                    answer[0] = bridge.call(method, json);
                } catch (Throwable e) {
                    fault[0] = e;
                }
            }, "JavaBridge");
            thread.start();
            try {
                thread.join(15000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (fault[0] != null) {
                throw new AssertionError(method + " failed on the bridge thread", fault[0]);
            }
            return answer[0];
        }

        /** Waits for the next message the app sends to the page, parsed as the page's script gets it. */
        JSONObject next() {
            await("a message to the page", () -> {
                String url = shadowOf(webView).getLastLoadedUrl();
                return url != null && !url.equals(mSeen);
            });
            mSeen = shadowOf(webView).getLastLoadedUrl();
            String prefix = "javascript:window.__qdoo_bridge_client___handle_callback && window.__qdoo_bridge_client___handle_callback('";
            if (!mSeen.startsWith(prefix) || !mSeen.endsWith("')")) {
                throw new AssertionError("not a bridge callback: " + mSeen);
            }
            try {
                return new JSONObject(jsString(mSeen.substring(prefix.length(), mSeen.length() - 2)));
            } catch (Exception e) {
                throw new AssertionError(mSeen, e);
            }
        }

        /** Calls the bridge with a request id and waits for the answer to it. */
        JSONObject request(String method, String json) throws Exception {
            String requestId = method + "-" + (++mRequests);
            call(method, new JSONObject(json).put("request_id", requestId).toString());
            JSONObject reply = next();
            if (!requestId.equals(reply.optString("request_id"))) {
                throw new AssertionError("no answer to " + method + ": " + reply);
            }
            return reply;
        }
    }

    /** The value of a single-quoted JavaScript string literal's body. */
    protected static String jsString(String body) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\'') {
                throw new AssertionError("unescaped quote ends the literal: " + body);
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char n = body.charAt(++i);
            if (n == 'u') {
                sb.append((char) Integer.parseInt(body.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
            }
        }
        return sb.toString();
    }

    protected static WebView find(View view) {
        return find(view, WebView.class);
    }
}
