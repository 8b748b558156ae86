/*
 * Reports the current network type as a short code and passes system connectivity changes on to
 * registered listeners. getNetwork() returns "wifi", "3g" or "0". The first registerListener()
 * call installs one system hook for the whole process, either a NetworkCallback on API 21 and
 * above or a CONNECTIVITY_ACTION receiver before that. The hook is never removed. Each event is
 * sent through TaskExecutors.ui() to a copy of the static listener list, so listeners can register
 * or unregister while being notified.
 */
package com.obvobex.core.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.obvobex.core.support.task.TaskExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkUtil {

    public interface OnNetworkChangeListener {
        void onNetworkChange();
    }

    /**
     * "0" covers no service, no active network, network types other than mobile and Wi-Fi, and
     * mobile networks with empty extra info.
     */
    @SuppressLint("MissingPermission")
    public static String getNetwork(Context context) {
        String network = "0";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return network;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return network;
            }
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                if (!TextUtils.isEmpty(networkInfo.getExtraInfo())) {
                    network = "3g";
                }
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                network = "wifi";
            }
        } catch (Exception e) {
            // nothing
        }
        return network;
    }

    /**
     * Shared by every caller in the process. Registration keeps only one copy of a listener, by
     * equals.
     */
    private static final List<OnNetworkChangeListener> sListeners = new ArrayList<>();

    public static void registerListener(Context context, OnNetworkChangeListener listener) {
        initListener(context);
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterListener(OnNetworkChangeListener listener) {
        sListeners.remove(listener);
    }

    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    /**
     * Uses the application context so the hook does not hold on to the caller. The callback
     * overrides only onAvailable, so on API 21 and above listeners hear when a network becomes
     * available but not when one is lost. The broadcast path fires on every connectivity
     * broadcast.
     */
    private static void initListener(Context context) {
        if (sInitialized.get()) {
            return;
        }
        // Set before the hook is installed so repeated registrations skip this setup.
        sInitialized.set(true);
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    TaskExecutors.ui().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (OnNetworkChangeListener listener : new ArrayList<>(sListeners)) {
                                listener.onNetworkChange();
                            }
                        }
                    });
                }
            });
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    TaskExecutors.ui().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (OnNetworkChangeListener listener : new ArrayList<>(sListeners)) {
                                listener.onNetworkChange();
                            }
                        }
                    });
                }
            }, intentFilter);
        }
    }
}
