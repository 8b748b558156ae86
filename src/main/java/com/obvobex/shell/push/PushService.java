/*
 * Empty subclass of the SDK service, passed to initialize in PushManager.initPush.
 */
package com.obvobex.shell.push;

public class PushService extends com.igexin.sdk.PushService {
}
