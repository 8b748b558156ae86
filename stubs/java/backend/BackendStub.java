/*
 * Stand-in for the app's backend (the endpoints of com.obvobex.core.request.api.ApiList), which cannot
 * be had here. A small server on the JDK's com.sun.net.httpserver, on a free port of 127.0.0.1, that
 * answers from the catalog /backend/catalog.json (stubs/resources). Every answer is computed from the
 * request: encrypt_data is decrypted with the app's scheme (QDooEncrypt's key and date IV, each with
 * "_" + X-Platform-Id), apps are filtered by category and sliced by page/size, the user endpoints answer
 * only a Bearer token listed in the catalog (envelope code 401 otherwise), offline packages are zips built
 * from the catalog's texts, and files are bytes of a repeated pattern served with Range support.
 * Answers are the {code, msg, data} envelope that ApiResponse reads; "{base}" in the catalog becomes url().
 * No android.* class is used: it runs inside the test JVM beside the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvobex.core.QDooEncrypt;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendStub {

    private static final int CODE_OK = 0;
    private static final String FILES = "/files/";
    private static final String PACKAGES = "/offline/package/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final JsonObject mCatalog;
    private final List<JsonObject> mApps;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mUrl;

    private BackendStub(JsonObject catalog) throws IOException {
        mCatalog = catalog;
        mApps = expandApps(catalog);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts the stand-in on a free port of 127.0.0.1 with the catalog beside it. */
    public static BackendStub start() {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/catalog.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/catalog.json is not on the class path");
            }
            JsonObject catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            BackendStub stub = new BackendStub(catalog);
            stub.mServer.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String url() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(FILES)) {
                serveFile(exchange, path.substring(FILES.length()));
            } else if (path.startsWith(PACKAGES)) {
                servePackage(exchange, path.substring(PACKAGES.length()));
            } else {
                answerApi(exchange, path);
            }
        } catch (Exception e) {
            sendEnvelope(exchange, 500, 500, "error", null);
        } finally {
            exchange.close();
        }
    }

    private void answerApi(HttpExchange exchange, String path) throws IOException {
        if (!isApi(path)) {
            sendEnvelope(exchange, 404, 404, "not_found", null);
            return;
        }
        JsonObject params = readParams(exchange);
        if (params == null) {
            sendEnvelope(exchange, 400, 400, "bad_request", null);
            return;
        }
        if (path.startsWith("/api/user/")) {
            JsonObject user = findUser(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                sendEnvelope(exchange, 401, 401, "unauthorized", null);
                return;
            }
            if ("/api/user/app-list".equals(path)) {
                List<JsonObject> apps = new ArrayList<>();
                for (JsonElement id : array(user, "apps")) {
                    JsonObject app = findById(mApps, id.getAsString());
                    if (app != null) {
                        apps.add(app);
                    }
                }
                ok(exchange, page(apps, params));
            } else {
                ok(exchange, array(user, "trades"));
            }
            return;
        }
        switch (path) {
            case "/api/platform/start":
                ok(exchange, mCatalog.get("start"));
                break;
            case "/offline/list":
                ok(exchange, offlineList());
                break;
            case "/polydata/home":
                ok(exchange, home());
                break;
            case "/polydata/resource":
                ok(exchange, resources(text(params, "group")));
                break;
            case "/polydata/category/list":
                ok(exchange, array(mCatalog, "categories"));
                break;
            default: // /polydata/category/apps; no category means every app
                String category = text(params, "category");
                ok(exchange, page(category.isEmpty() ? sorted(mApps) : appsOf(category), params));
                break;
        }
    }

    private static boolean isApi(String path) {
        switch (path) {
            case "/api/platform/start":
            case "/offline/list":
            case "/api/user/app-list":
            case "/api/user/trade/list":
            case "/polydata/home":
            case "/polydata/resource":
            case "/polydata/category/list":
            case "/polydata/category/apps":
                return true;
            default:
                return false;
        }
    }

    // ---- request ----

    /** The parameters the app encrypted into encrypt_data, or null when missing or not decryptable. */
    private JsonObject readParams(HttpExchange exchange) {
        String data = query(exchange.getRequestURI().getRawQuery()).get("encrypt_data");
        if (data == null || data.isEmpty()) {
            return null;
        }
        String platformId = exchange.getRequestHeaders().getFirst("X-Platform-Id");
        try {
            // The app appends "_" + its platform id even when that id is null.
            JsonElement json = JsonParser.parseString(decrypt(data, platformId == null ? "null" : platformId));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(pair.substring(0, eq), value);
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    static String decrypt(String data, String platformId) throws GeneralSecurityException {
        int size = QDooEncrypt.getEncryptKeySize();
        String transformation = QDooEncrypt.getEncryptTransformation();
        byte[] key = keyBytes(QDooEncrypt.getEncryptKey() + "_" + platformId, size);
        byte[] iv = keyBytes(QDooEncrypt.getEncryptIv() + "_" + platformId, size);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(key, transformation.split("/")[0]),
                new javax.crypto.spec.IvParameterSpec(iv));
        String base64 = data.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** Key material as the app makes it: characters 4..4+size of the MD5 hex of the text. */
    private static byte[] keyBytes(String text, int size) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.substring(4, 4 + size).getBytes(StandardCharsets.US_ASCII);
    }

    private JsonObject findUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring(7).trim();
        for (JsonElement user : array(mCatalog, "users")) {
            if (!token.isEmpty() && token.equals(text(user.getAsJsonObject(), "token"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- answers ----

    private JsonObject home() {
        JsonObject home = mCatalog.getAsJsonObject("home");
        JsonObject data = new JsonObject();
        data.add("banners", resources(text(home, "banner_group")));
        data.add("navigators", resources(text(home, "nav_group")));
        JsonArray categorys = new JsonArray();
        for (JsonElement element : array(home, "sections")) {
            JsonObject section = element.getAsJsonObject();
            JsonObject category = findById(objects(array(mCatalog, "categories")), text(section, "category"));
            JsonObject item = new JsonObject();
            if (category != null) {
                item.add("_id", category.get("_id"));
                item.add("name", category.get("name"));
                item.add("icon", category.get("icon"));
                item.add("more", category.get("more_classify"));
            }
            for (String key : new String[]{"_id", "name", "icon", "more", "style"}) {
                if (section.has(key)) {
                    item.add(key, section.get(key));
                }
            }
            List<JsonObject> apps = category == null ? new ArrayList<>() : appsOf(text(category, "_id"));
            int limit = section.has("limit") ? section.get("limit").getAsInt() : apps.size();
            item.add("list", strip(apps.subList(0, Math.min(limit, apps.size()))));
            categorys.add(item);
        }
        data.add("categorys", categorys);
        JsonArray classifys = new JsonArray();
        for (JsonElement category : array(mCatalog, "categories")) {
            if (category.getAsJsonObject().has("home_classify") && category.getAsJsonObject().get("home_classify").getAsInt() == 1) {
                classifys.add(category);
            }
        }
        data.add("classifys", classifys);
        return data;
    }

    private JsonArray resources(String group) {
        JsonObject groups = mCatalog.getAsJsonObject("resources");
        return groups.has(group) ? groups.getAsJsonArray(group) : new JsonArray();
    }

    private JsonArray offlineList() {
        JsonArray list = new JsonArray();
        for (JsonElement element : array(mCatalog, "offline")) {
            JsonObject offline = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("status", offline.get("status"));
            item.add("host", offline.get("host"));
            item.add("version", offline.get("version"));
            if (offline.has("files")) {
                item.addProperty("url", mUrl + PACKAGES + text(offline, "host") + ".zip");
            }
            list.add(item);
        }
        return list;
    }

    private List<JsonObject> appsOf(String category) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject app : sorted(mApps)) {
            for (JsonElement id : array(app, "categories")) {
                if (id.getAsString().equals(category)) {
                    apps.add(app);
                    break;
                }
            }
        }
        return apps;
    }

    /** One page as ItemAppListModel reads it: {page, size, list}; page counts from 1. */
    private static JsonObject page(List<JsonObject> apps, JsonObject params) {
        int page = Math.max(1, number(params, "page", 1));
        int size = Math.max(1, number(params, "size", 20));
        int from = (int) Math.min((long) (page - 1) * size, apps.size());
        int to = Math.min(from + size, apps.size());
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("size", size);
        data.add("list", strip(apps.subList(from, to)));
        return data;
    }

    // ---- files ----

    private void servePackage(HttpExchange exchange, String name) throws IOException {
        for (JsonElement element : array(mCatalog, "offline")) {
            JsonObject offline = element.getAsJsonObject();
            if (offline.has("files") && name.equals(text(offline, "host") + ".zip")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> file : offline.getAsJsonObject("files").entrySet()) {
                        zip.putNextEntry(new ZipEntry(file.getKey()));
                        zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                }
                sendBytes(exchange, 200, "application/zip", bytes.toByteArray());
                return;
            }
        }
        sendEnvelope(exchange, 404, 404, "not_found", null);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        JsonObject file = null;
        for (JsonElement element : array(mCatalog, "files")) {
            if (name.equals(text(element.getAsJsonObject(), "name"))) {
                file = element.getAsJsonObject();
            }
        }
        if (file == null) {
            sendEnvelope(exchange, 404, 404, "not_found", null);
            return;
        }
        long size = file.get("size").getAsLong();
        byte[] pattern = text(file, "pattern").getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        headers.set("Accept-Ranges", "bytes");
        headers.set("Content-Type", file.has("type") ? text(file, "type") : "application/octet-stream");
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            long[] bounds = parseRange(range, size);
            if (bounds == null) {
                headers.set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            start = bounds[0];
            end = bounds[1];
            status = 206;
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long length = end - start + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            headers.set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length > 0 ? length : -1);
        OutputStream out = exchange.getResponseBody();
        byte[] buffer = new byte[8192];
        long position = start;
        while (position <= end) {
            int count = (int) Math.min(buffer.length, end - position + 1);
            for (int i = 0; i < count; i++) {
                buffer[i] = pattern[(int) ((position + i) % pattern.length)];
            }
            out.write(buffer, 0, count);
            position += count;
        }
        out.flush();
    }

    /** "bytes=a-b", "bytes=a-" or "bytes=-n" (one range), clamped to the size; null if unsatisfiable. */
    private static long[] parseRange(String range, long size) {
        String spec = range.trim();
        if (!spec.startsWith("bytes=") || spec.contains(",")) {
            return null;
        }
        spec = spec.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            long start;
            long end;
            if (first.isEmpty()) {
                long suffix = Long.parseLong(last);
                start = Math.max(0, size - suffix);
                end = size - 1;
                if (suffix <= 0) {
                    return null;
                }
            } else {
                start = Long.parseLong(first);
                end = last.isEmpty() ? size - 1 : Math.min(Long.parseLong(last), size - 1);
            }
            return start < size && start <= end ? new long[]{start, end} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- replies ----

    private void ok(HttpExchange exchange, JsonElement data) throws IOException {
        sendEnvelope(exchange, 200, CODE_OK, "ok", data);
    }

    private void sendEnvelope(HttpExchange exchange, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        JsonObject messages = mCatalog.getAsJsonObject("messages");
        envelope.addProperty("msg", messages.has(message) ? text(messages, message) : message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        String json = GSON.toJson(envelope).replace("{base}", mUrl);
        sendBytes(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
    }

    // ---- catalog helpers ----

    /** The catalog's apps plus each series: "count" copies of "app" with {n} = 1..count. */
    private static List<JsonObject> expandApps(JsonObject catalog) {
        List<JsonObject> apps = objects(array(catalog, "apps"));
        for (JsonElement element : array(catalog, "app_series")) {
            JsonObject series = element.getAsJsonObject();
            String template = GSON.toJson(series.get("app"));
            for (int n = 1; n <= series.get("count").getAsInt(); n++) {
                apps.add(JsonParser.parseString(template.replace("{n}", String.valueOf(n))).getAsJsonObject());
            }
        }
        return apps;
    }

    /** Stable sort by "sort", ascending. */
    private static List<JsonObject> sorted(List<JsonObject> apps) {
        List<JsonObject> list = new ArrayList<>(apps);
        list.sort((a, b) -> Integer.compare(number(a, "sort", 0), number(b, "sort", 0)));
        return list;
    }

    /** Apps as ItemAppModel reads them, without the catalog's own "categories" key. */
    private static JsonArray strip(List<JsonObject> apps) {
        JsonArray array = new JsonArray();
        for (JsonObject app : apps) {
            JsonObject copy = app.deepCopy();
            copy.remove("categories");
            array.add(copy);
        }
        return array;
    }

    private static JsonObject findById(List<JsonObject> items, String id) {
        for (JsonObject item : items) {
            if (id.equals(text(item, "_id"))) {
                return item;
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    private static int number(JsonObject object, String key, int fallback) {
        try {
            return Integer.parseInt(text(object, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
