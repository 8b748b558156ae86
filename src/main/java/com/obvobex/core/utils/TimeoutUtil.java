/*
 * Runs a callback on the main thread after a delay unless done(key) is called first. timeout
 * stores the runnable under its key and starts a thread that sleeps, then posts the stored
 * runnable to a main-looper Handler. The handler runs it only if the map still maps that key to
 * that same runnable, removing the entry as it does. Calling timeout again with the same key
 * replaces the stored runnable.
 */
package com.obvobex.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TimeoutUtil {

    private static class Msg {
        private String key;
        private Runnable runnable;
    }

    /**
     * Shared by all keys and touched both from the sleeping threads and from the main thread,
     * hence the concurrent map.
     */
    private static ConcurrentMap<String, Runnable> mRunnable = new ConcurrentHashMap<>();

    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The key is taken on the main thread, so a done(key) that came first still cancels it.
            if (msg != null && msg.obj instanceof Msg && mRunnable.remove(((Msg) msg.obj).key, ((Msg) msg.obj).runnable)) {
                ((Msg) msg.obj).runnable.run();
            }
        }
    };

    public static void timeout(String key, final Runnable runnable, final long delayMillis) {
        mRunnable.put(key, runnable);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException ignored) {}
                // Checked again after the sleep, so a key already cleared by done sends no
                // message.
                Runnable run = mRunnable.get(key);
                if (run != null) {
                    Msg msg = new Msg();
                    msg.key = key;
                    msg.runnable = run;
                    // The Msg carries both key and runnable so the handler can do a conditional
                    // remove.
                    mHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        }).start();
    }

    public static void done(String key) {
        mRunnable.remove(key);
    }

}
