/*
 * Launcher activity that starts the account platform and then moves past the splash. initPlatform
 * starts a 3000 ms timeout and platform initialization at the same time, so checkNextAction can be
 * reached by either path. Login starts in onSplashHidden only after a successful init, guarded by
 * mLoginLocked. The login and change callbacks store the uid and code in UserManager, then create
 * a role and enter the platform with empty arguments. onExit finishes the activity, and back
 * presses log out of the platform once it has initialized.
 */
package com.obvobex.shellapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvobex.account.AccountInfo;
import com.obvobex.account.OnAccountLoginListener;
import com.obvobex.account.OnAccountPlatformListener;
import com.obvobex.account.QAccount;
import com.obvobex.core.QDooMainActivity;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.utils.TimeoutUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends QDooMainActivity {

    private ImageView mLauncherImg;
    /**
     * Set before loginPlatform is called and also by onLogin, so onSplashHidden starts a login
     * only when neither has happened.
     */
    private AtomicBoolean mLoginLocked = new AtomicBoolean(false);
    /**
     * Becomes true only on a successful platform init. It gates both the login in onSplashHidden
     * and the logout on back press.
     */
    private AtomicBoolean mInitialized = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that reaches a non-root instance finishes at once, so the
        // existing task stays in front instead of a second splash starting.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null &&
                    action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        mLauncherImg = findViewById(R.id.img_launcher);
        setFullScreen(true);
        initPlatform();
    }

    private void initPlatform() {
        // If the platform has not answered within 3000 ms, checkNextAction still runs.
        TimeoutUtil.timeout("initPlatform", new Runnable() {
            @Override
            public void run() {
                checkNextAction();
            }
        }, 3000);
        QAccount.initPlatform(MainActivity.this, new OnAccountPlatformListener() {
            @Override
            public void onSuccess() {
                // The flag is set before checkNextAction so that a later onSplashHidden can see
                // the platform is ready.
                mInitialized.set(true);
                checkNextAction();
                TimeoutUtil.done("initPlatform");
            }

            @Override
            public void onFailure(String message) {
                // A failure also moves on, but leaves mInitialized false, so no login is attempted
                // and back simply finishes.
                checkNextAction();
                TimeoutUtil.done("initPlatform");
            }
        }, new OnAccountLoginListener() {
            @Override
            public void onLogin(AccountInfo accountInfo) {
                // Stops onSplashHidden from starting another login after one has already arrived.
                mLoginLocked.set(true);
                UserManager.setAuthUid(MainActivity.this,
                        accountInfo.getUid());
                UserManager.setAuthCode(MainActivity.this,
                        accountInfo.getCode());
                QAccount.createRole(MainActivity.this, "", "");
                QAccount.enterPlatform(MainActivity.this, "", "");
            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onChange(AccountInfo accountInfo) {
                // Same steps as onLogin, except that mLoginLocked is left as it is.
                UserManager.setAuthUid(MainActivity.this,
                        accountInfo.getUid());
                UserManager.setAuthCode(MainActivity.this,
                        accountInfo.getCode());
                QAccount.createRole(MainActivity.this, "", "");
                QAccount.enterPlatform(MainActivity.this, "", "");
            }

            @Override
            public void onExit() {
                MainActivity.this.finish();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void doNextAction() {
        // The launcher image is hidden before the parent carries out the next action.
        mLauncherImg.setVisibility(View.GONE);
        super.doNextAction();
    }

    @Override
    public void onSplashHidden() {
        super.onSplashHidden();
        if (mInitialized.get() && !mLoginLocked.get()) {
            mLoginLocked.set(true);
            QAccount.loginPlatform(MainActivity.this);
        }
    }

    /**
     * Once the platform has initialized, back goes to the platform's logout instead of closing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mInitialized.get()) {
            QAccount.logoutPlatform(this);
        } else {
            finish();
        }
    }
}
