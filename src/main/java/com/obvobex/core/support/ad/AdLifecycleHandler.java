/*
 * Records each activity pause and, on resume, reshows the splash ad when the pause lasted long
 * enough. Static fields share the timing across instances and activities, so pausing one activity
 * and resuming another counts as one pause.
 */
package com.obvobex.core.support.ad;

import android.app.Activity;

import com.obvobex.core.QDooLifecycle;
import com.obvobex.core.ui.BaseSuperActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AdLifecycleHandler extends QDooLifecycle.SimpleLifecycle {

    private static final AtomicLong mPauseTime = new AtomicLong();
    private static final AtomicBoolean mPaused = new AtomicBoolean(false);

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        mPauseTime.set(System.currentTimeMillis());
        mPaused.set(true);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // The flag skips the check on a resume with no recorded pause before it, such as the first
        // one.
        if (mPaused.get()) {
            long pauseSpend = System.currentTimeMillis() - mPauseTime.get();
            // show the splash ad again after more than ten minutes in the background
            if (pauseSpend > 600000L && activity instanceof BaseSuperActivity) {
                ((BaseSuperActivity) activity).showSplashAd();
            }
        }
        mPaused.set(false);
    }
}
