// Stand-in for the Getui push SDK's service (com.igexin.sdk, which no registry serves): no push server. A message
// is an Intent to this service (or the app's subclass) with EXTRA_PAYLOAD (byte[]), EXTRA_TASK_ID and
// EXTRA_MESSAGE_ID, started with startService; it reaches onReceiveMessageData of the registered GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            GTTransmitMessage msg = new GTTransmitMessage(intent.getStringExtra(EXTRA_TASK_ID),
                    intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getByteArrayExtra(EXTRA_PAYLOAD));
            GTIntentService receiver = PushManager.getInstance().receiver(this);
            if (receiver == null) {
                Log.w("PushService", "no GTIntentService registered, message dropped: " + msg.getMessageId());
            } else {
                receiver.onReceiveMessageData(getApplicationContext(), msg);
            }
        }
        return START_NOT_STICKY;
    }
}
