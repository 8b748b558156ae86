/*
 * Exercises DownloadManager and DownloaderTask against local HTTP responses. The tests cover a
 * full download with its progress and opening, tasks restored from preferences, pause and resume
 * through Range requests, a block that keeps failing, and the progress view's refresh loop. Each
 * test calls restart first, so it begins from what is saved rather than from tasks left in memory.
 * HttpServer handlers serve bodies built by pattern, so a saved file can be compared byte for byte
 * with what was sent, and they throttle, fail or hold responses to put a task into the state under
 * test.
 */
package com.obvobex.core.support.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDoo;
import com.obvobex.core.R;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.support.download.view.DownloaderProgressView;
import com.obvobex.core.ui.BaseFragmentActivity;
import com.obvobex.core.utils.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: downloads saved under files/qdoo/download, opened, kept across starts, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestCase {

    @Test
    public void downloadIsSavedOpenedKeptListedAndDeletedAfterAsking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restart(app);
        String url = backend.url() + "/files/qdoo-game.apk";
        final List<long[]> progress = new ArrayList<>();
        final File[] saved = new File[1];
        // Each progress report is kept as current, total and percent, so the last one can be
        // checked for completion.
        DownloadManager.with(url).title("QDoo 游戏").open(true).reset(true)
                .onProgress((current, total, percent, speed) -> progress.add(new long[]{current, total, percent}))
                .onSuccess((file, cache) -> saved[0] = file)
                .start();
        await("download", () -> saved[0] != null);
        assertEquals(new File(app.getFilesDir(), "qdoo/download"), saved[0].getParentFile());
        assertArrayEquals(pattern("QDOO-GAME-APK-", 307200), Files.readAllBytes(saved[0].toPath()));
        // 307200 bytes is 300 × 1024, so the last report is the whole file at 100 percent; the
        // download page later shows it as 300.00KB/300.00KB.
        assertArrayEquals(new long[]{307200, 307200, 100}, progress.get(progress.size() - 1));
        // Done without a package name: the file itself is opened.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue(view.getDataString().endsWith(saved[0].getName()));

        // The next start restores the task; the download page lists it as done.
        restart(app);
        // The task got by url must be the same one that getList holds after the restore.
        DownloaderTask restored = DownloadManager.get(url);
        assertTrue(DownloadManager.getList().contains(restored));
        assertEquals(307200, restored.getTotalSize());
        QDoo.openLink(app, "qdoo://fragment/qdoo_down", null);
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.qdoo_base_downloader_recycler);
        await("listed as done", () -> texts(list).containsAll(Arrays.asList("QDoo 游戏", "打开", "300.00KB/300.00KB")));

        // Delete asks first; only the confirmation removes the task and its file.
        row(list, "QDoo 游戏").findViewById(R.id.qdoo_base_down_state_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除这个下载任务吗？", shadowOf(dialog).getMessage().toString());
        assertTrue(saved[0].exists());
        // Only the positive button removes the file and the task; before the click the file still
        // exists.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertFalse(saved[0].exists());
        assertFalse(DownloadManager.getList().contains(restored));
        await("row gone", () -> !texts(list).contains("QDoo 游戏"));
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        restart(RuntimeEnvironment.getApplication());
        final byte[] body = pattern("RESUME-", 200000);
        // Synchronized because the server's handler thread adds entries while the test thread
        // reads them.
        final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        // Serves the body slowly, from the start of a "bytes=N-" range when one is asked for.
        HttpServer server = serve("/slow.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // The start offset is the number after bytes=. Without a Range the whole body goes out
            // with 200; with one, the rest goes out with 206.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null) {
                ranges.add(range);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // 4096-byte chunks with a 20 ms sleep spread the 200000 bytes over 49 chunks,
                // about a second, which leaves time to pause mid-transfer.
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
        });
        try {
            final DownloaderTask task = DownloadManager.with("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.bin");
            task.start();
            await("first bytes", () -> task.getCurrentSize() > 0);
            task.pause();
            await("paused", () -> task.isPaused() && !task.isDownloading());
            final File[] saved = new File[1];
            task.onSuccess((file, cache) -> saved[0] = file).start();
            await("resumed download", () -> saved[0] != null);
            assertArrayEquals(body, Files.readAllBytes(saved[0].toPath()));
            // Only ranged requests are recorded. The first asks for all 200000 bytes, 0 through
            // 199999; the resume asks from the saved offset, which must lie strictly inside the
            // body.
            assertEquals(2, ranges.size());
            assertEquals("bytes=0-199999", ranges.get(0));
            long from = Long.parseLong(ranges.get(1).replaceAll("bytes=(\\d+)-199999", "$1"));
            assertTrue(ranges.toString(), from > 0 && from < body.length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void restoredDownloadsRestartInTheirSavedOrder() {
        Application app = RuntimeEnvironment.getApplication();
        String first = backend.url() + "/files/gone-1.apk";
        String second = backend.url() + "/files/gone-2.apk";
        // Saved state is written straight into the two preference files: the list key holds the
        // urls in order, joined by a comma, and each info entry marks its task as downloading.
        PreferenceUtil.putString(app, "downloader_list", "list", first + "," + second);
        PreferenceUtil.putString(app, "downloader_info", first, "{\"downloading\":true}");
        PreferenceUtil.putString(app, "downloader_info", second, "{\"downloading\":true}");
        restart(app);
        // The restored list keeps the saved order, first then second, and the test expects each
        // task to end in failure.
        assertEquals(Arrays.asList(DownloadManager.get(first), DownloadManager.get(second)), DownloadManager.getList());
        await("both failed", () -> DownloadManager.get(first).isFailure() && DownloadManager.get(second).isFailure());
    }

    @Test
    public void blockThatKeepsFailingFailsTheDownload() throws Exception {
        restart(RuntimeEnvironment.getApplication());
        // The file's size is given, but every request for a block of it gets a server error.
        HttpServer server = serve("/broken.bin", exchange -> {
            // A request without a Range gets 200 with 1000 zero bytes, so the size is known; any
            // Range request gets 500 with no body (length -1).
            boolean block = exchange.getRequestHeaders().containsKey("Range");
            exchange.sendResponseHeaders(block ? 500 : 200, block ? -1 : 1000);
            exchange.getResponseBody().write(new byte[block ? 0 : 1000]);
            exchange.close();
        });
        try {
            final int[] code = new int[1];
            DownloaderTask task = DownloadManager.with("http://127.0.0.1:" + server.getAddress().getPort() + "/broken.bin");
            task.onFailure((errorCode, e) -> code[0] = errorCode).start();
            await("failure", () -> code[0] != 0);
            // The failure callback must report 1003, and the task must no longer be downloading.
            assertEquals(1003, code[0]);
            assertFalse(task.isDownloading());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void resumeFetchesOnlyTheBlocksNotDoneYet() throws Exception {
        restart(RuntimeEnvironment.getApplication());
        // Over 5 MiB, so two threads fetch a block each; the first block stops after 4096 bytes
        // until the test lets it go on.
        final byte[] body = pattern("BLOCKS-", 5342880);
        final CountDownLatch hold = new CountDownLatch(1);
        HttpServer server = serve("/big.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // The end is clamped to the last byte, and a start past the end gets 416 with no body.
            int to = range == null ? body.length - 1 : Math.min(Integer.parseInt(range.replaceAll(".*-(\\d+)", "$1")), body.length - 1);
            if (from > to) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // The block starting at 0 sends 4096 bytes, holds until the latch is released, and
                // then sends from 4096 on.
                if (range != null && from == 0) {
                    out.write(body, 0, 4096);
                    out.flush();
                    hold.await();
                    from = 4096;
                }
                out.write(body, from, to - from + 1);
            } catch (Exception ignored) {
            }
        });
        try {
            final DownloaderTask task = DownloadManager.with("http://127.0.0.1:" + server.getAddress().getPort() + "/big.bin");
            task.start();
            // 2675536 is 2671440, the whole second block, plus the 4096 bytes of the held first
            // block; reaching it means the second block is done while the first is stuck.
            await("second block done", () -> task.getCurrentSize() == body.length / 2 + 4096);
            // Pausing before the latch is released stops the task with the first block incomplete.
            // The resumed start must finish it, and the byte compare checks that the done block
            // stayed intact.
            task.pause();
            hold.countDown();
            await("paused", () -> task.isPaused() && !task.isDownloading());
            final File[] saved = new File[1];
            task.onSuccess((file, cache) -> saved[0] = file).start();
            await("resumed download", () -> saved[0] != null);
            assertArrayEquals(body, Files.readAllBytes(saved[0].toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stateViewKeepsOneRefreshLoopWhenBoundAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] refreshes = new int[1];
        // The subclass counts onRefreshProgress calls instead of drawing progress.
        DownloaderProgressView view = new DownloaderProgressView(activity) {
            @Override
            protected void onRefreshProgress(DownloaderTask task) {
                refreshes[0]++;
            }
        };
        activity.setContentView(view);
        DownloaderTask task = DownloadManager.with(backend.url() + "/files/qdoo-game.apk");
        view.setDownloadTask(task);
        idle(150);
        // A list bound again, as the download page does on each task change.
        view.setDownloadTask(task);
        // Queued work from the second bind runs first; the count is then reset, so only the next
        // second of looper time is measured.
        shadowOf(Looper.getMainLooper()).idle();
        refreshes[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten calls in one second is what a single loop gives; a loop left over from the first
        // bind would add its own calls on top.
        assertEquals(10, refreshes[0]);
    }

    /** A new start of the process: DownloadManager forgets its tasks and restores the saved ones. */
    private static void restart(Application app) {
        ((List<?>) ReflectionHelpers.getStaticField(DownloadManager.class, "mTasks")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DownloadManager.class, "sRequests")).clear();
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DownloadManager.class, "mInit")).set(false);
        // The init flag is cleared along with the task list and request map, so init runs again
        // and reads the saved tasks back, as on a new process start.
        DownloadManager.init(app);
    }

    private static byte[] pattern(String text, int size) {
        // Fills size bytes by repeating the UTF-8 bytes of text: byte i is unit[i % unit.length],
        // so text must not be empty. With the 7-byte "RESUME-", byte 7 repeats byte 0.
        byte[] unit = text.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = unit[i % unit.length];
        }
        return bytes;
    }

    private static View row(RecyclerView list, String text) {
        // Only rows laid out as children are searched, and the error lists the texts shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed in " + texts(list));
    }
}
