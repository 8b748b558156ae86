/*
 * Shows an agreement dialog when the stored agreement state is not "agree" and the switch
 * "show_agreement_dialog" is on. Acceptance is persisted, so later checks go straight to onAgree;
 * in every other case the listener gets onAgree at once.
 */
package com.obvobex.core.manager;

import android.support.v4.app.FragmentActivity;

import com.obvobex.core.dialog.AgreeDialog;
import com.obvobex.core.utils.PreferenceUtil;

public class AgreeManager {

    public static void checkAgreement(final FragmentActivity activity, final AgreeDialog.OnAgreeListener listener) {
        // The switch defaults to false, so without configuration the dialog is skipped.
        if (!"agree".equals(PreferenceUtil.getString(activity, "agreement", "state"))
                && SwitchManager.getSwitchEnable("show_agreement_dialog", false)) {

            AgreeDialog dialog = new AgreeDialog(activity);
            dialog.setText(SwitchManager.getSwitchConfig("show_agreement_dialog", "text", ""));
            dialog.setOnAgreeListener(new AgreeDialog.OnAgreeListener() {
                @Override
                public void onReject() {
                    // A rejection stores nothing, so the dialog comes back on the next check.
                    if (listener != null) {
                        listener.onReject();
                    }
                }

                @Override
                public void onAgree() {
                    PreferenceUtil.putString(activity, "agreement", "state", "agree");
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
            });
            // The dialog goes through the shared dialog queue with priority 0, so it waits if
            // another dialog is already on screen.
            DialogManager.showDialog(dialog);
        } else {
            if (listener != null) {
                listener.onAgree();
            }
        }
    }

}
