// Stand-in for the Getui push SDK's entry point (com.igexin.sdk, which no registry serves): no push server.
// initialize + registerPushIntentService hand the registered GTIntentService, on the main looper, the process id
// and a client id made once per install (kept in SharedPreferences). bindAlias and sendFeedbackMessage are recorded
// in CALLS and answer true. Messages come in through PushService.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_RECEIVER = "intent_service";
    private static final PushManager INSTANCE = new PushManager();

    /** Calls received, e.g. "initialize com.example.PushService", "bindAlias ALIAS", "sendFeedbackMessage T M 90001". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private Class<? extends GTIntentService> registered;
    private GTIntentService receiver;
    private Runnable pendingDelivery;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        record("initialize " + userServiceClass.getName());
        initialized = true;
        deliverClientId(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        record("registerPushIntentService " + service.getName());
        prefs(context).edit().putString(KEY_RECEIVER, service.getName()).apply();
        registered = service;
        receiver = null;
        deliverClientId(context);
    }

    public void registerPushActivity(Context context, Class<?> activityClass) {
        record("registerPushActivity " + activityClass.getName());
    }

    public boolean bindAlias(Context context, String alias) {
        record("bindAlias " + alias);
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        record("sendFeedbackMessage " + taskId + " " + messageId + " " + actionId);
        return true;
    }

    /** The registered GTIntentService (kept across restarts by class name), or null when none is. */
    synchronized GTIntentService receiver(Context context) {
        if (receiver == null) {
            String name = registered != null ? registered.getName() : prefs(context).getString(KEY_RECEIVER, null);
            if (name == null) {
                return null;
            }
            try {
                receiver = (GTIntentService) Class.forName(name).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create " + name, e);
            }
        }
        return receiver;
    }

    /** Once both calls were made in this process; a delivery still waiting is replaced, not doubled. */
    private void deliverClientId(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!initialized || registered == null) {
            return;
        }
        final GTIntentService service = receiver(app);
        if (service == null) {
            return;
        }
        final String clientId = clientId(app);
        if (pendingDelivery != null) {
            main.removeCallbacks(pendingDelivery);
        }
        pendingDelivery = new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(app, Process.myPid());
                service.onReceiveClientId(app, clientId);
            }
        };
        main.post(pendingDelivery);
    }

    private static synchronized String clientId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).commit();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d(TAG, call);
    }
}
