/*
 * Checks the reward dialog a page opens over the bridge. Its HTML title, description and button
 * show as plain text. With a banner, the close control appears only after a countdown. Each way
 * out answers the page once with whether the button was clicked. show sets mWeb to the web view of
 * the page it opened, so answer reads the callback of the page that asked.
 */
package com.obvobex.page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvobex.core.R;
import com.obvobex.core.dialog.RewardDialog;
import com.obvobex.core.request.model.AppConfigModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest extends PageCase {

    private WebView mWeb;

    /** Opens a page, asks for the dialog as the page does and returns the dialog shown. */
    private RewardDialog show(boolean banner) throws Exception {
        Activity page = open("http://h5.qdoo.test/index.html");
        mWeb = webView(page);
        // The HTML tags are expected to be stripped, so the title reads "恭喜获得10金币" on screen.
        JSONObject args = new JSONObject().put("request_id", "reward").put("banner", banner)
                .put("title", "恭喜获得<font color=\"#FF5A3C\">10</font>金币")
                .put("desc", "看视频再领<b>10</b>金币").put("btn", "<b>翻倍领取</b>");
        call(page, "showRewardDialog", args.toString());
        // The dialog appears after the bridge call returns, so the test waits for a showing
        // RewardDialog rather than reading it at once.
        await("reward dialog", () -> ShadowDialog.getLatestDialog() instanceof RewardDialog
                && ShadowDialog.getLatestDialog().isShowing());
        idle(10);
        return (RewardDialog) ShadowDialog.getLatestDialog();
    }

    private String answer() throws Exception {
        // Matches on "reward", the request_id, so a callback loaded earlier into the same view is
        // not taken.
        await("answer", () -> String.valueOf(shadowOf(mWeb).getLastLoadedUrl()).contains("reward"));
        return lastCallback(mWeb).getString("payload");
    }

    @Test
    public void dialogShowsHtmlCountsDownWithBannerAndAnswersTheButtonOnce() throws Exception {
        // Unlike the no-banner test, this one starts the app and waits for its start config before
        // opening the page.
        agreed();
        launch();
        await("start config", AppConfigModel::isPrepared);
        RewardDialog dialog = show(true);
        View root = dialog.getWindow().getDecorView();
        // "5" is the countdown's first value; while it runs, close is hidden.
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("恭喜获得10金币", "看视频再领10金币", "翻倍领取", "5")));
        assertFalse(dialog.findViewById(R.id.qdoo_base_reward_dialog_close).isShown());
        await("banner ad", () -> dialog.findViewById(R.id.qdoo_base_reward_dialog_banner_frame).isShown()
                && texts((ViewGroup) dialog.findViewById(R.id.qdoo_base_reward_dialog_banner_frame)).contains("AD"));

        // 5100 ms covers the five-second countdown with a margin. Afterwards close shows and the
        // countdown is gone.
        idle(5100);
        assertTrue(dialog.findViewById(R.id.qdoo_base_reward_dialog_close).isShown());
        assertFalse(dialog.findViewById(R.id.qdoo_base_reward_dialog_count_down).isShown());

        dialog.findViewById(R.id.qdoo_base_reward_dialog_btn).performClick();
        assertEquals("{\"click_btn\":true}", answer());
        // Kept so the 500 ms that follow, in which the dialog closes, can be checked to load no
        // second callback.
        String answered = shadowOf(mWeb).getLastLoadedUrl();
        idle(500);
        assertFalse(dialog.isShowing());
        assertEquals("answered once", answered, shadowOf(mWeb).getLastLoadedUrl());
    }

    @Test
    public void withoutBannerCloseShowsAtOnceAndClosingAnswersNoClick() throws Exception {
        // Without a banner there is no countdown: close shows at once, and closing answers
        // click_btn false.
        RewardDialog dialog = show(false);
        assertTrue(dialog.findViewById(R.id.qdoo_base_reward_dialog_close).isShown());
        assertFalse(dialog.findViewById(R.id.qdoo_base_reward_dialog_count_down).isShown());
        dialog.findViewById(R.id.qdoo_base_reward_dialog_close).performClick();
        assertEquals("{\"click_btn\":false}", answer());
        assertFalse(dialog.isShowing());
    }
}
