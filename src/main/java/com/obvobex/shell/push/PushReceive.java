/*
 * Receives the SDK callbacks as the intent service registered in PushManager.initPush. Each of the
 * seven overrides forwards its arguments unchanged to PushManager's shared PushReceiveProxy, so
 * all handling lives there and this class holds no state of its own.
 */
package com.obvobex.shell.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class PushReceive extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        PushManager.getPushReceiveProxy().onReceiveServicePid(context, pid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        PushManager.getPushReceiveProxy().onReceiveOnlineState(context, online);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Forwarding the client id is what lets the deferred bindAlias in initPush run.
        PushManager.getPushReceiveProxy().onReceiveClientId(context, clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The proxy acknowledges this message and opens its payload URL.
        PushManager.getPushReceiveProxy().onReceiveMessageData(context, msg);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        PushManager.getPushReceiveProxy().onReceiveCommandResult(context, cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        PushManager.getPushReceiveProxy().onNotificationMessageArrived(context, msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        PushManager.getPushReceiveProxy().onNotificationMessageClicked(context, msg);
    }
}
