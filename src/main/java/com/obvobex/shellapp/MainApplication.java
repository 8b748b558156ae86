/*
 * Application entry that sets up the account, scan, shell and core modules. QAccount.init runs in
 * attachBaseContext, before onCreate. onCreate reads manifest metadata for mock mode, platform id,
 * channel and runtime, and sets the channel to "default" when it is empty. It then initializes
 * QDooScan and QDooShell, applies the QDooSettings values, and calls QDoo.init last. QDoo.init
 * gets a provider that handles QR scanning through QDooScan and declines sharing.
 */
package com.obvobex.shellapp;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.obvobex.account.QAccount;
import com.obvobex.core.QDoo;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.http.Http;
import com.obvobex.core.inters.ICallback;
import com.obvobex.core.inters.IProvider;
import com.obvobex.core.request.api.ApiServer;
import com.obvobex.core.utils.MetaUtil;
import com.obvobex.scan.QDooScan;
import com.obvobex.shell.QDooShell;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = "MainApplication";

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext: ");
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context is attached first.
        QAccount.init(this);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();

        String mock = MetaUtil.get(this, "LOCAL_DATA_MOCK");
        // Mock data is turned on only when the metadata value is exactly "true".
        if (!TextUtils.isEmpty(mock) && "true".equals(mock)) {
            Http.create(ApiServer.class).getCommon().setMockEnable(true);
        }

        // Compares two fixed literals that differ, so isDebug is always false.
        boolean isDebug = TextUtils.equals("release", "debug");
        String qdooId = MetaUtil.get(this, "QDOO_PLATFORM");
        String qdooChannel = MetaUtil.get(this, "QDOO_CHANNEL");
        String qdooRuntime = MetaUtil.get(this, "QDOO_RUNTIME");
        // An empty or missing channel becomes "default", and that value is used for both QDooShell
        // and QDooSettings.
        qdooChannel = TextUtils.isEmpty(qdooChannel) ? "default" : qdooChannel;

        QDooScan.init(this);
        QDooShell.init(this, qdooChannel, isDebug);

        QDooSettings.setEnv("prod");
        QDooSettings.setChannel(qdooChannel);
        QDooSettings.setRuntime(qdooRuntime);
        QDoo.init(this, qdooId, new IProvider() {
            @Override
            public boolean onScanQrCode(final Context context, final ICallback<String> handler) {
                // Scans with the tag "bridge" and passes the raw result to the handler. Returning
                // true reports that the scan was handled.
                QDooScan.scan(context, "bridge",
                        new QDooScan.OnScanListener() {
                            @Override
                            public void onResult(String scanResult) {
                                handler.onResult(scanResult);
                            }
                        });
                return true;
            }

            @Override
            public boolean onShare(Context context, ShareModel shareModel, ICallback<String> handler) {
                // Returning false declines sharing, and the handler is never called.
                return false;
            }
        });
    }

}
