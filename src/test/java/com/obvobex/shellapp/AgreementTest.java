/*
 * Checks the first-start agreement. It appears only once the splash hides. Agreeing stores
 * "agree", and the next start does not ask again. Rejecting opens a confirmation: its negative
 * button returns to the agreement, and its positive button finishes the activity with nothing
 * stored. firstStart clears the stored answer and the start config before each test. start records
 * the latest dialog before launching, so "no new dialog" is checked by identity.
 */
package com.obvobex.shellapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.obvobex.AppTestCase;
import com.obvobex.core.R;
import com.obvobex.core.dialog.AgreeDialog;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest extends AppTestCase {

    @Before
    public void firstStart() {
        // A first start: nothing agreed yet and the start config (switch on) comes from the backend.
        PreferenceUtil.removeString(RuntimeEnvironment.getApplication(), "agreement", "state");
        AppConfigModel.setConfig(null);
    }

    /** Starts the app and waits until the start config is applied; returns the dialog shown last before that. */
    private static MainActivity start(Dialog[] before) {
        // The one-element array returns the prior dialog alongside the activity.
        before[0] = ShadowDialog.getLatestDialog();
        MainActivity activity = launch().get();
        await("start config", AppConfigModel::isPrepared);
        idle(100);
        return activity;
    }

    private static AgreeDialog awaitAgreement() {
        await("agreement dialog", () -> ShadowDialog.getLatestDialog() instanceof AgreeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AgreeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreementShowsAfterSplashAndIsNotAskedAgain() {
        Dialog[] before = new Dialog[1];
        MainActivity activity = start(before);
        View splash = activity.findViewById(R.id.qdoo_base_splash_frame);
        assertTrue("splash shows", splash != null && splash.isShown());
        // Same dialog as before the launch: nothing was shown while the splash was up.
        assertSame("no dialog over the splash", before[0], ShadowDialog.getLatestDialog());

        AgreeDialog dialog = awaitAgreement();
        assertFalse(splash.isShown());
        assertTrue(texts(dialog.getWindow().getDecorView()).get(0).startsWith("欢迎使用 QDoo 游戏盒"));
        dialog.findViewById(R.id.qdoo_base_agree_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("agree", PreferenceUtil.getString(activity, "agreement", "state"));

        // The second start reuses before, and 3500 ms gives a late dialog time to appear before
        // the identity check.
        MainActivity next = start(before);
        idle(3500);
        assertSame("not asked again", before[0], ShadowDialog.getLatestDialog());
        assertFalse(next.isFinishing());
    }

    @Test
    public void rejectAsksFirstThenExits() {
        MainActivity activity = start(new Dialog[1]);
        AgreeDialog dialog = awaitAgreement();

        dialog.findViewById(R.id.qdoo_base_agree_dialog_cancel).performClick();
        // Cancel opens a separate AlertDialog instead of closing the agreement.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, confirm);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue("back to the agreement", dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.qdoo_base_agree_dialog_cancel).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.qdoo_base_agree_reject_tips),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Empty after a rejection: the state removed in firstStart was never written.
        assertEquals("", PreferenceUtil.getString(activity, "agreement", "state"));
    }
}
