/*
 * Shows a reward dialog built from JSON arguments (title, desc, btn, banner) and reports how the
 * user left it. A button click sends {"click_btn":true} and a cancel sends {"click_btn":false},
 * both through handler.success, so the script tells them apart by the flag and never by success or
 * failure.
 */
package com.obvobex.core.apis;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.obvobex.core.dialog.RewardDialog;
import com.obvobex.core.manager.DialogManager;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONObject;

/**
 * Dialog
 *
 */

public class DialogApi extends BridgeApi {

    @JsApi
    public void showRewardDialog(String params, final BridgeHandler handler) {
        final Activity activity = getActivity();
        final JsonUtil.Entity args = JsonUtil.parseEntity(params);
        // With no activity, nothing is shown and the handler is never called, so the script's
        // callback stays unanswered.
        if (activity != null) {
            RewardDialog rewardDialog = new RewardDialog(activity);
            rewardDialog.setTitle(args.getString("title"));
            rewardDialog.setDesc(args.getString("desc"));
            rewardDialog.setBtn(args.getString("btn"));
            rewardDialog.setShowBanner(args.getBoolean("banner"));
            // Closing cancels the dialog: DialogManager owns its dismiss listener.
            rewardDialog.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets the dialog work when the script passes no callback.
                    if (handler != null) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("click_btn", true);
                        } catch (Exception ignored) {
                        }
                        handler.success(result.toString());
                    }
                }
            });
            // A cancel is reported as a normal success carrying false rather than as a failure.
            rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (handler != null) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("click_btn", false);
                        } catch (Exception ignored) {
                        }
                        handler.success(result.toString());
                    }
                }
            });
            // The dialog is shown through DialogManager rather than by calling show on it
            // directly.
            DialogManager.showDialog(rewardDialog);
        }
    }
}
