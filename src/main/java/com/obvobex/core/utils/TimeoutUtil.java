package com.obvobex.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a runnable on the main thread after a delay, unless done(key) is called first.
 */
public class TimeoutUtil {

    private static class Msg {
        private Runnable runnable;
    }

    private static Map<String, Runnable> mRunnable = new HashMap<>();

    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj instanceof Msg) {
                ((Msg) msg.obj).runnable.run();
            }
        }
    };

    /**
     * Only one runnable is kept per key. Reusing a key replaces it, and whichever timer wakes
     * first runs the current one.
     */
    public static void timeout(String key, final Runnable runnable, final long delayMillis) {
        mRunnable.put(key, runnable);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException ignored) {}
                if (mRunnable.containsKey(key)) {
                    Runnable run = mRunnable.get(key);
                    Msg msg = new Msg();
                    msg.runnable = run;
                    // Posted to the main looper so the runnable runs on the UI thread, not on this
                    // sleeping thread.
                    mHandler.obtainMessage(0, msg).sendToTarget();
                    mRunnable.remove(key);
                }
            }
        }).start();
    }

    public static void done(String key) {
        mRunnable.remove(key);
    }

}
