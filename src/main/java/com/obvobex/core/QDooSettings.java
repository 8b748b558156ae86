package com.obvobex.core;

/**
 * 全局设置
 *
 * Static values set once at start (MainApplication, QDoo.init) and when the start config is
 * applied (BaseMainActivity). Every value is null until it is set.
 */
public class QDooSettings {

    private static volatile String sEnv = null;
    private static volatile String sChannel = null;
    private static volatile String sRuntime = null;
    private static volatile String sPlatformId = null;
    private static volatile String sThemeColor = null;
    private static volatile String sProgressColor = null;
    /**
     * Base URL of the API. When set it replaces the host ApiServer picks from the env.
     */
    private static volatile String sApiUrl = null;
    private static volatile boolean sDebug = false;

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static String getEnv() {
        return sEnv;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static void setRuntime(String runtime) {
        sRuntime = runtime;
    }

    public static String getRuntime() {
        return sRuntime;
    }

    public static void setPlatformId(String platformId) {
        sPlatformId = platformId;
    }

    public static String getPlatformId() {
        return sPlatformId;
    }

    public static void setThemeColor(String themeColor) {
        sThemeColor = themeColor;
    }

    public static String getThemeColor() {
        return sThemeColor;
    }

    public static void setProgressColor(String progressColor) {
        sProgressColor = progressColor;
    }

    public static String getProgressColor() {
        return sProgressColor;
    }

    public static void setApiUrl(String apiUrl) {
        sApiUrl = apiUrl;
    }

    public static String getApiUrl() {
        return sApiUrl;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
