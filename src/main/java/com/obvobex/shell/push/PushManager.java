/*
 * Sets up the igexin push SDK and routes its callbacks through one shared proxy. initPush starts
 * the SDK with PushService and registers PushReceive to get callbacks. It also queues an alias
 * binding on sPushReady, which runs once the proxy's onReceiveClientId stores the client id and
 * calls callReady. Incoming transmit messages are acknowledged to the SDK, parsed as JSON, and
 * their "url" is opened through QDoo.openLink.
 */
package com.obvobex.shell.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obvobex.core.QDoo;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.QuidUtil;
import com.obvobex.core.utils.ReadyUtil;

import java.lang.reflect.Method;

public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();
    /**
     * Shared between initPush, which registers the alias listener, and onReceiveClientId, which
     * sets the client id and triggers it.
     */
    private static ReadyUtil<String> sPushReady = new ReadyUtil<>();

    /**
     * PushReceive forwards each SDK callback to this one instance.
     */
    private static PushReceiveProxy sPushReceiveProxy = new PushReceiveProxy();

    public static void initPush(final Context context) {
        com.igexin.sdk.PushManager.getInstance().initialize(context, PushService.class);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context, PushReceive.class);

        // The listener ignores the client id it is handed and binds the alias from
        // QuidUtil.getQuid instead.
        sPushReady.checkReady(new ReadyUtil.OnReadyListener<String>() {
            @Override
            public void onReady(String value) {
                com.igexin.sdk.PushManager.getInstance().bindAlias(context, QuidUtil.getQuid(context));
            }
        });
        // registerPushActivity is looked up and invoked by reflection. Any failure, such as a
        // missing method or an invocation error, is swallowed so initPush still returns normally.
        try {
            Method headUpNot = com.igexin.sdk.PushManager.class.getDeclaredMethod("registerPushActivity",
                    Context.class, Class.class);
            headUpNot.setAccessible(true);
            headUpNot.invoke(com.igexin.sdk.PushManager.getInstance(),
                    context, PushKeepActivity.class);
        } catch (Exception ignored) {
        }
    }

    public static PushReceiveProxy getPushReceiveProxy() {
        return sPushReceiveProxy;
    }

    public static class PushReceiveProxy {

        public void onReceiveServicePid(Context context, int pid) {
            Log.d(TAG, "onReceiveServicePid -> " + pid);
        }

        public void onReceiveClientId(Context context, String clientId) {
            Log.e(TAG, "onReceiveClientId -> " + "clientId = " + clientId);
            // Storing the id and then calling callReady releases the bindAlias listener queued in
            // initPush.
            sPushReady.setValue(clientId).callReady();
        }

        public void onReceiveOnlineState(Context context, boolean online) {
            Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        }

        public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
            Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
        }

        public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
            String taskId = msg.getTaskId();
            String messageId = msg.getMessageId();
            // Each message is acknowledged with feedback code 90001. The boolean result is only
            // logged and does not stop the message from being handled.
            boolean ret = com.igexin.sdk.PushManager.getInstance()
                    .sendFeedbackMessage(context, taskId, messageId, 90001);
            Log.d(TAG, "call sendFeedbackMessage = " + (ret ? "success" : "failed"));
            // The payload bytes are decoded with the platform default charset.
            String payload = new String(msg.getPayload());
            Log.d(TAG, "onReceiveMessageData -> " + "taskid = " + taskId
                    + "\nmessageid = " + messageId
                    + "\npayload = " + payload);
            // The payload is treated as a JSON entity. Its "url" string and its extras are handed
            // to QDoo.openLink.
            JsonUtil.Entity entity = JsonUtil.parseEntity(payload);
            QDoo.openLink(context, entity.getString("url"), entity.getExtra());
        }

        /**
         * Only logs the notification fields and takes no further action; the click handler below
         * does the same.
         */
        public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
            Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid()
                    + "\ntaskid = " + msg.getTaskId()
                    + "\nmessageid = " + msg.getMessageId()
                    + "\npkg = " + msg.getPkgName()
                    + "\ncid = " + msg.getClientId()
                    + "\ntitle = " + msg.getTitle()
                    + "\ncontent = " + msg.getContent());
        }

        public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
            Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid()
                    + "\ntaskid = " + msg.getTaskId()
                    + "\nmessageid = " + msg.getMessageId()
                    + "\npkg = " + msg.getPkgName()
                    + "\ncid = " + msg.getClientId()
                    + "\ntitle = " + msg.getTitle()
                    + "\ncontent = " + msg.getContent());
        }
    }

}
