/*
 * Checks the push wiring. After start, the client initialises the push SDK with PushService and
 * binds the device's quid as its alias. A message handed to PushService is acknowledged with
 * sendFeedbackMessage, and it opens a link only when its payload is JSON with a url.
 * PushManager.CALLS records SDK calls in order across the JVM's tests, which is why the first test
 * looks only after the last initialize.
 */
package com.obvobex.shell;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.obvobex.AppTestCase;
import com.obvobex.core.utils.QuidUtil;
import com.obvobex.shell.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {

    private static final List<String> CALLS = PushManager.CALLS;

    /** Hands a transparent message to the push service, as the push SDK does; returns the last SDK call. */
    private static String push(String payload, String taskId, String messageId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, PushService.class)
                .putExtra(PushService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8))
                .putExtra(PushService.EXTRA_TASK_ID, taskId)
                .putExtra(PushService.EXTRA_MESSAGE_ID, messageId);
        // create then startCommand with flags 0 and startId 1 handles the intent once. On return
        // the acknowledgement is expected to be the last recorded call.
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        return CALLS.get(CALLS.size() - 1);
    }

    @Test
    public void clientIdBindsQuidAndMessageOpensItsLink() {
        Application app = RuntimeEnvironment.getApplication();
        idle(10);
        // lastIndexOf takes the most recent initialize, so a bindAlias from an earlier test in the
        // same JVM cannot satisfy the check.
        List<String> sinceStart = CALLS.subList(CALLS.lastIndexOf("initialize " + PushService.class.getName()), CALLS.size());
        assertTrue(sinceStart.toString(), sinceStart.contains("bindAlias " + QuidUtil.getQuid(app)));

        String link = "http://h5.qdoo.test/news.html?id=7";
        assertEquals("sendFeedbackMessage task-1 msg-1 90001",
                push("{\"url\":\"" + link + "\",\"from\":\"push\"}", "task-1", "msg-1"));
        // The opened activity carries the payload's url and from as string extras.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(link, opened.getStringExtra("url"));
        assertEquals("push", opened.getStringExtra("from"));
    }

    @Test
    public void messageWithoutJsonIsAcknowledgedAndOpensNothing() {
        // A non-JSON payload gets the same acknowledgement, but no activity is started.
        assertEquals("sendFeedbackMessage task-2 msg-2 90001", push("hello", "task-2", "msg-2"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
