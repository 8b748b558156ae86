package com.obvobex.core;

import android.os.Bundle;

import com.obvobex.core.dialog.AgreeDialog;
import com.obvobex.core.manager.AgreeManager;
import com.obvobex.core.ui.BaseMainActivity;

/**
 * 应用首页基类
 *
 * Registers itself as the home activity and, once the splash that follows the start config is
 * hidden, asks for the user agreement. Subclasses start the config with checkNextAction.
 */
public class QDooMainActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QDoo.setHomeActivity(getClass());
    }

    /**
     * The page is built first and the agreement is asked once the splash is hidden (plain
     * dialogs are not held by DialogManager.pause). Agreeing goes on with the built page;
     * rejecting closes it.
     */
    @Override
    public void onSplashHidden() {
        super.onSplashHidden();
        AgreeManager.checkAgreement(this, new AgreeDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
            }

            @Override
            public void onReject() {
                finish();
            }
        });
    }
}
