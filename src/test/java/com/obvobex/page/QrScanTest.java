/*
 * Drives the QR scan screen two ways. In the first test a page's bridge call opens it, camera
 * preview frames are fed in until one holds a code, and the decoded text comes back in the page's
 * callback. In the second a link opens it with the camera permission denied, and the test checks
 * the settings offer and the final close. frame builds NV21 frames by hand so the decoder sees a
 * real code, and deny finds the activity's permission request among its started intents and
 * answers it as the system would.
 */
package com.obvobex.page;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvobex.core.QDoo;
import com.obvobex.scan.R;
import com.obvobex.scan.core.camera.CameraManager;
import com.obvobex.scan.ui.QRScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends PageCase {

    private static final String TEXT = "http://h5.qdoo.test/index.html#scan";

    @Test
    public void pageGetsTheTextOfTheCodeInAPreviewFrame() throws Exception {
        // Granted up front so the scan screen goes straight to its camera; the denied path is the
        // second test's job.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity page = open("http://h5.qdoo.test/index.html");
        // The request_id "scan" must come back in the callback, which is checked at the end.
        call(page, "scanQrCode", "{\"request_id\":\"scan\"}");
        // The bridge call only starts an intent; scanActivity takes that intent and builds
        // QRScanActivity through setup, so it is created, started and resumed.
        ActivityController<QRScanActivity> controller = scanActivity();
        QRScanActivity scan = controller.get();
        assertTrue(scan.findViewById(R.id.qdoo_qrcode_scan_view).isShown());

        // CameraManager keeps the opened Camera in its private mCamera; its shadow lets the test
        // push preview frames and later check release. The frames use the preview size so their
        // byte count matches what the decoder reads.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        int width = CameraManager.get().getPreviewWidth();
        int height = CameraManager.get().getPreviewHeight();
        shadowOf(camera).invokePreviewCallback(frame(width, height, null));
        // An all-white frame has nothing to decode, so after 300 ms the activity must still be
        // running.
        idle(300);
        assertFalse("a frame without a code goes on scanning", scan.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(width, height, TEXT));
        await("decoded", scan::isFinishing);
        // The full pause, stop, destroy sequence runs the release path before the camera is
        // checked.
        controller.pause().stop().destroy();
        assertTrue("camera released", shadowOf(camera).isReleased());
        JSONObject answer = lastCallback(webView(page));
        assertEquals("scan", answer.getString("request_id"));
        // payload is itself a JSON string, so it is parsed a second time to reach text.
        assertEquals(TEXT, new JSONObject(answer.getString("payload")).getString("text"));
    }

    @Test
    public void deniedCameraOffersSettingsAndClosesWhenNeverAsked() {
        QDoo.openLink(RuntimeEnvironment.getApplication(), "qdoo://activity/qdoo_scan", null);
        ActivityController<QRScanActivity> controller = scanActivity();
        QRScanActivity scan = controller.get();
        // Set before the denial is delivered, since the activity's response to the result differs
        // with it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        deny(scan);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.qdoo_qrcode_permission_tips), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(scan.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The pause and resume make the activity ask again; without a fresh request, deny finds
        // none and fails.
        controller.pause().resume();
        deny(scan);
        assertTrue(scan.isFinishing());
    }

    private static ActivityController<QRScanActivity> scanActivity() {
        Intent intent = next(RuntimeEnvironment.getApplication(), QRScanActivity.class);
        return Robolectric.buildActivity(QRScanActivity.class, intent).setup();
    }

    /** Answers the camera request the activity made last as the system does when the user denies it. */
    private static void deny(Activity scan) {
        // Drains every started intent and keeps the last one with the permission-request action,
        // so the settings intent and older ones are skipped. If none is found, request stays null
        // and the assert below throws.
        Intent request = null;
        for (Intent next; (next = shadowOf(scan).getNextStartedActivity()) != null; ) {
            request = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) ? next : request;
        }
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // The reply has the shape the platform's permission request returns: RESULT_OK with the
        // names and a parallel results array, here PERMISSION_DENIED for the one name.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    /** An NV21 preview frame: white, with the QR code of text (if any) drawn black in its middle. */
    private static byte[] frame(int width, int height, String text) throws Exception {
        // NV21 is a full Y plane followed by interleaved V/U at quarter resolution, so the frame
        // is width*height*3/2 bytes. For example, 640x480 gives 307200 luma bytes plus 153600
        // chroma bytes, 460800 in all. Luma 0xFF is white, and chroma 0x80 is neutral.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, 0, width * height, (byte) 0xFF);
        Arrays.fill(data, width * height, data.length, (byte) 0x80);
        if (text != null) {
            // The code spans three quarters of the shorter side: 480 gives 360.
            int size = Math.min(width, height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Centred: with 640x480 and size 360, left is 140 and top is 60.
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (code.get(x, y)) {
                        // Only luma bytes are written. Each dark module pixel at row top+y, column
                        // left+x becomes 0, and chroma stays neutral.
                        data[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }
}
