/*
 * Tests, under Robolectric, a web page activity opened through QDoo.openLink. A drag from the left
 * window edge finishes the page only when its swipe_back extra allows it. The page's web chrome
 * client answers file requests through a photo options dialog, an album pick and a crop. openPage,
 * dragFromLeftEdge and chooseFile set up each case, and touch feeds synthetic events to the decor
 * view. Each page callback adds its answer to a list, so the list's size shows how often the page
 * replied.
 */
package com.obvobex.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDoo;
import com.obvobex.core.QDooFile;
import com.obvobex.core.R;
import com.obvobex.core.web.web.QWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackAndPhotoTest extends AppTestCase {

    /** Opens a web page as a link does and starts the activity the link asks for. */
    private static WebNorActivity openPage(Bundle extra) {
        // openLink only queues an activity start, so the started intent is read from the
        // application's shadow and the activity is built from it and run through setup.
        Application app = RuntimeEnvironment.getApplication();
        QDoo.openLink(app, "http://h5.qdoo.test/index.html", extra);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebNorActivity activity = Robolectric.buildActivity(WebNorActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Every event of one gesture takes the same down time, and its event time is the current
     * uptime. The event is recycled after dispatch because MotionEvent.obtain hands out pooled
     * objects.
     */
    private static void touch(View decor, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from the left edge over two thirds of the page, then lets a second of frames pass. */
    private static boolean dragFromLeftEdge(WebNorActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The whole gesture runs along the vertical middle of the window.
        float y = decor.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // x = 2 puts the down event on the very left edge, where a swipe back must start.
        touch(decor, down, MotionEvent.ACTION_DOWN, 2, y);
        // Ten moves, 16 ms apart, each one 1/15 of the width further. On a 480-wide window the
        // tenth move is at 2 + 10 * 32 = 322, about two thirds across.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(decor, down, MotionEvent.ACTION_MOVE, 2 + i * decor.getWidth() / 15f, y);
        }
        // Read before the finger lifts, so a page that finishes while still being dragged makes
        // the check fail.
        boolean finishedWhileDragging = activity.isFinishing();
        // The up event lands at the same x as the tenth move, so release adds no extra distance.
        touch(decor, down, MotionEvent.ACTION_UP, 2 + decor.getWidth() * 10 / 15f, y);
        // Each frame draws the window (computeScroll settles the page) as a screen would.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The loop stops as soon as the page is finishing, so only a page that never finishes uses
        // all 60 frames.
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            decor.draw(frame);
            idle(16);
        }
        // True only when the page stayed open during the drag and finished after the release.
        return !finishedWhileDragging && activity.isFinishing();
    }

    @Test
    public void dragFromLeftEdgeFinishesOnlyASwipeBackPage() {
        Bundle noSwipe = new Bundle();
        // The extra is the string "false", the same form the page's intent carries for "true".
        noSwipe.putString("swipe_back", "false");
        assertFalse(dragFromLeftEdge(openPage(noSwipe)));

        WebNorActivity page = openPage(null);
        // Opened with no extras, the intent still carries swipe_back as "true", so swipe back is
        // on by default.
        assertEquals("true", page.getIntent().getStringExtra("swipe_back"));
        assertTrue(dragFromLeftEdge(page));
    }

    @Test
    public void fileChooserReturnsThePickedAlbumImage() throws Exception {
        WebNorActivity activity = openPage(null);
        // chooseFile checks that the chooser was accepted and returns the list its callback fills.
        List<Uri[]> answers = chooseFile(activity);
        // The dialog's items must equal the qdoo_base_photo_options array in the same order.
        ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.qdoo_base_photo_options)),
                Arrays.asList(chooser.getItems()));
        // Item 0 is the album choice; it starts an ACTION_PICK for a result.
        chooser.clickOnItem(0);

        ShadowActivity page = shadowOf(activity);
        Intent album = page.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A real 40x30 PNG is written so the page has a decodable image to pass on to the crop.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file's URI makes the page start a crop activity on that same URI.
        page.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = page.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop output is named by EXTRA_OUTPUT. The test writes a 30x30 JPEG under that name
        // in QDooFile's root dir, where the page later reads it.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(QDooFile.getRootDir(activity), cropped.getLastPathSegment()))) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The crop result carries no data; the page relies on the output file alone.
        page.receiveResult(crop, Activity.RESULT_OK, null);
        // The answer may come after the result is handled, so the test waits for exactly one
        // callback.
        await("file returned to the page", () -> answers.size() == 1);

        assertEquals(1, answers.get(0).length);
        Uri result = answers.get(0)[0];
        // The single returned URI names a file ending in _resize.jpg, and at least one byte can be
        // read from it.
        assertTrue(result.toString(), result.getLastPathSegment().endsWith("_resize.jpg"));
        assertTrue(activity.getContentResolver().openInputStream(result).read() >= 0);
    }

    @Test
    public void cancelledChoiceAnswersThePageWithNoFile() {
        WebNorActivity activity = openPage(null);
        List<Uri[]> answers = chooseFile(activity);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);

        // A fresh list per request keeps each count to one request.
        answers = chooseFile(activity);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity page = shadowOf(activity);
        // A cancelled album pick also answers with an empty array, and it does so at once with no
        // waiting.
        page.receiveResult(page.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);

        // The older single-file chooser of the web engine gets no file as null.
        List<Uri> single = new ArrayList<>();
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        ((QWebChromeClient) shadowOf(webView).getWebChromeClient()).openFileChooser(single::add, "image/*", "");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Collections.singletonList(null), single);
    }

    /** Asks the page's web chrome client for a file as an <input type=file> does; collects the answers. */
    private static List<Uri[]> chooseFile(WebNorActivity activity) {
        // The WebView is found in the decor view tree because the test reaches the page only
        // through its views.
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // onShowFileChooser must return true, which tells the web engine that the client itself
        // will call the callback; null chooser params are passed.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        return answers;
    }

}
