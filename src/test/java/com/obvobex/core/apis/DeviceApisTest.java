/*
 * Two tests of the bridge's device and store methods. The first stores an auth uid and code before
 * the page opens. It then checks system info, the auth getters, a token round trip into
 * UserManager, encryption and decryption, meta data and page-scoped properties. The second checks
 * the clipboard, vibration lengths, and the size and clearing of temporary files.
 */
package com.obvobex.core.apis;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;

import com.obvobex.core.QDooFile;
import com.obvobex.core.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceApisTest extends BridgeTestCase {

    @Test
    public void systemUserEncodeAndPropertyAnswerFromDeviceAndStores() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the page opens, so the bridge's getters can find them.
        UserManager.setAuthUid(app, "uid-42");
        UserManager.setAuthCode(app, "code-42");
        Page page = new Page(open(PAGE).getWindow().getDecorView());

        JSONObject info = new JSONObject(page.request("getSystemInfo", "{}").getString("payload"));
        assertEquals("android", info.getString("qdoo_runtime"));
        assertEquals("official", info.getString("qdoo_channel"));
        assertEquals("demo_platform", info.getString("qdoo_platform"));
        assertEquals(app.getPackageName(), info.getString("app_package"));

        assertEquals("uid-42", page.call("getAuthUid", "{}"));
        assertEquals("code-42", page.call("getAuthCode", "{}"));
        page.call("setToken", "{\"token\":\"tok-7\"}");
        assertEquals("tok-7", page.call("getToken", "{}"));
        // setToken writes through to the store that UserManager reads.
        assertEquals("tok-7", UserManager.getToken(app));

        String cipher = page.call("encryptData", "{\"data\":\"secret 秘密 {1}\"}");
        assertNotEquals("secret 秘密 {1}", cipher);
        // Decrypting the cipher gives back the exact text, non-ASCII characters and braces
        // included.
        assertEquals("secret 秘密 {1}", page.call("decryptData", new JSONObject().put("data", cipher).toString()));
        // The date in the scheme is written in ASCII digits, as the backend writes it, whatever the device's language.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            // Same input, same cipher: under a Persian default locale the output must not change.
            assertEquals(cipher, page.call("encryptData", "{\"data\":\"secret 秘密 {1}\"}"));
        } finally {
            // Restoring the default keeps the Persian locale from leaking into later tests.
            Locale.setDefault(locale);
        }

        // The QDOO_CHANNEL meta data is expected to match the qdoo_channel that getSystemInfo
        // reports.
        assertEquals("official", page.call("getMetaData", "{\"key\":\"QDOO_CHANNEL\"}"));
        page.call("setPropertyData", "{\"type\":\"page\",\"key\":\"level\",\"value\":\"12\"}");
        assertEquals("12", page.call("getPropertyData", "{\"type\":\"page\",\"key\":\"level\"}"));
    }

    @Test
    public void clipboardVibrateAndTempWorkOnTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Page page = new Page(open(PAGE).getWindow().getDecorView());

        page.call("setClipboardData", "{\"value\":\"copied 'text'\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied 'text'", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied 'text'", page.call("getClipboardData", "{}"));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        page.call("vibrateShort", "{}");
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        page.call("vibrateLong", "{}");
        assertEquals(400, shadowOf(vibrator).getMilliseconds());

        // Empties the temp places first, so only the two files written below are counted.
        page.request("clearTemp", "{}");
        File cached = new File(app.getCacheDir(), "img.tmp");
        // The web cache sits under QDooFile's root directory; its parent is made so the file can
        // be written.
        File web = new File(QDooFile.getRootDir(app) + "web_cache", "page.tmp");
        web.getParentFile().mkdirs();
        write(cached, 1000);
        write(web, 536);
        JSONObject temp = new JSONObject(page.request("getTempInfo", "{}").getString("payload"));
        // 1000 + 536 = 1536 bytes, and 1536 / 1024 = 1.5 KB, written with two decimals as 1.50KB.
        assertEquals(1536, temp.getLong("size"));
        assertEquals("1.50KB", temp.getString("format"));
        assertTrue(new JSONObject(page.request("clearTemp", "{}").getString("payload")).getBoolean("success"));
        assertFalse(cached.exists() || web.exists());
        // Clearing removes the files but keeps the web_cache directory itself.
        assertTrue(web.getParentFile().isDirectory());
    }

    /**
     * Writes size zero bytes to the file, replacing any earlier content.
     */
    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
