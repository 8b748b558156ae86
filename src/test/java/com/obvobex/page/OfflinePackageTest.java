/*
 * Tests, under Robolectric, offline web packages. Launching the app installs the test host's
 * package into files/qdoo/web_offline/<host> and records its version in preferences. The page's
 * web client then serves that host's files from the package. The checkOffline bridge call either
 * uninstalls packages or reports, for each host, why an install failed. A further case covers
 * resources marked x-res-process=use_cache: the first request goes to the network, the file is
 * then kept under local_cache, and later requests are answered from it.
 */
package com.obvobex.page;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.obvobex.core.utils.PreferenceUtil;
import com.obvobex.core.web.offline.OfflineConst;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest extends PageCase {

    private static final String HOST = "h5.qdoo.test";

    @Test
    public void startInstallsPackageThatServesPagesAndBridgeUninstallsIt() throws Exception {
        // Removing the stored version first makes the launch do a fresh install.
        PreferenceUtil.removeString(RuntimeEnvironment.getApplication(), OfflineConst.OFFLINE_PROPERTY_KEY, HOST);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qdoo/web_offline/" + HOST);
        agreed();
        launch();
        // The install runs in the background, and version 1.0.0 appears in preferences when it
        // completes.
        await("offline package version", () -> "1.0.0".equals(version()));
        assertTrue(new File(dir, "index.html").isFile() && new File(dir, "js/app.js").isFile());

        Activity page = open("http://" + HOST + "/index.html");
        WebView web = webView(page);
        // A CSS file from the package comes back with its MIME type and exact content.
        WebResourceResponse css = request(web, "http://" + HOST + "/css/app.css");
        assertEquals("text/css", css.getMimeType());
        assertEquals("body { font-family: sans-serif; margin: 16px; }\nh1 { color: #FF5A3C; }\n", read(css.getData()));

        // Status 0 in the list asks for an uninstall, and the reply lists each host it handled.
        JSONObject reply = ask(page, "checkOffline", "{\"offline_list\":[{\"status\":0,\"host\":\"" + HOST + "\"}]}");
        assertEquals(0, reply.getInt("code"));
        assertEquals("[{\"host\":\"" + HOST + "\"}]", reply.getString("payload"));
        // The uninstall removes both the directory and the version, and requests for the host
        // again go to the network.
        assertFalse(dir.exists());
        assertTrue(TextUtils.isEmpty(version()));
        assertNull(request(web, "http://" + HOST + "/css/app.css"));
    }

    @Test
    public void failedInstallsAreReportedToThePage() throws Exception {
        int closed;
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the first
        // download is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Activity page = open("http://" + HOST + "/index.html");
        // Each of the three entries fails a different way: a refused connection, no url, and a URL
        // the backend answers with 404.
        JSONObject reply = ask(page, "checkOffline", "{\"offline_list\":["
                + "{\"status\":1,\"host\":\"down.qdoo.test\",\"version\":\"2\",\"url\":\"http://127.0.0.1:" + closed + "/p.zip\"},"
                + "{\"status\":1,\"host\":\"nourl.qdoo.test\",\"version\":\"2\"},"
                + "{\"status\":1,\"host\":\"gone.qdoo.test\",\"version\":\"2\",\"url\":\"" + backend.url() + "/offline/package/gone.zip\"}]}");
        JSONArray results = new JSONArray(reply.getString("payload"));
        assertEquals("down.qdoo.test", results.getJSONObject(0).getString("host"));
        // Each failure reports its own cause: the refused connection, the missing url, the server's answer.
        assertTrue(results.getJSONObject(0).getString("error"), results.getJSONObject(0).getString("error").contains("refused"));
        assertEquals("Invalid offline", results.getJSONObject(1).getString("error"));
        assertEquals("Bad response statusCode:404", results.getJSONObject(2).getString("error"));
        // A failed download leaves no directory behind for its host.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qdoo/web_offline/down.qdoo.test").exists());
    }

    @Test
    public void useCacheKeepsAFileSentWithoutALength() throws Exception {
        // Length 0 sends the body chunked, with no Content-Length.
        HttpServer server = serve("/js/game.js", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("var level = 3;".getBytes("UTF-8"));
            }
        });
        try {
            WebView web = webView(open("http://" + HOST + "/index.html"));
            // The x-res-process=use_cache query marks the file for the local cache, which is keyed
            // by host and path without the query.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/js/game.js?x-res-process=use_cache";
            // The first request is not intercepted, and the file is stored in the background.
            assertNull(request(web, url));
            File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qdoo/web_offline/local_cache/127.0.0.1/js/game.js");
            await("cached file", cached::isFile);
            // Once cached, the same URL is served from the file, even though the server sent no
            // length.
            assertEquals("var level = 3;", read(request(web, url).getData()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The version recorded for HOST under the offline property key; it is empty once the package
     * is uninstalled.
     */
    private static String version() {
        return PreferenceUtil.getString(RuntimeEnvironment.getApplication(), OfflineConst.OFFLINE_PROPERTY_KEY, HOST);
    }

    /** Asks the page's web client for a resource as the web engine does for a request of the page. */
    private static WebResourceResponse request(WebView web, final String url) {
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                // Asked as a subresource request, not a main-frame load.
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies until read signals the end of the stream, then closes it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Bytes are decoded as UTF-8 only after all of them are read, so a multi-byte character
        // split across two buffers stays whole.
        return out.toString("UTF-8");
    }
}
