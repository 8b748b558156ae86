/*
 * Checks the answers a page gets from the bridge. An unknown method and a failing one both return
 * null to the caller. The failure still comes back as a callback with code 1 and its request_id,
 * and a success carries method, code 0, request_id and a JSON payload string.
 */
package com.obvobex.core.apis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends BridgeTestCase {

    @Test
    public void pageCallGetsItsAnswerBackWithRequestIdAndPayload() throws Exception {
        // Quotes, backslashes, a percent sign and a newline must survive the payload's JSON, the
        // callback's single-quoted literal and the javascript: URL.
        String model = "Tab 'S' \"9\" \\ 100%\nC:\\new";
        ShadowBuild.setModel(model);
        Page page = new Page(open(PAGE).getWindow().getDecorView());

        // No callback may follow this call, or the next() below would read it instead of the r2
        // failure.
        assertNull(page.call("noSuchMethod", "{\"request_id\":\"r1\"}"));
        // A method that throws, here on data that is no cipher text, answers its request as failed.
        assertNull(page.call("decryptData", "{\"data\":\"plain text\",\"request_id\":\"r2\"}"));
        JSONObject failed = page.next();
        assertEquals(1, failed.getInt("code"));
        assertEquals("r2", failed.getString("request_id"));
        page.call("getSystemInfo", "{\"request_id\":\"req-7\"}");
        JSONObject message = page.next();
        assertEquals("getSystemInfo", message.getString("method"));
        assertEquals(0, message.getInt("code"));
        assertEquals("req-7", message.getString("request_id"));
        assertEquals(model, new JSONObject(message.getString("payload")).getString("device_model"));
    }
}
