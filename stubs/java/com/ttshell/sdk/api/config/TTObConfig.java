// Stand-in for the ad SDK's init settings (com.ttshell.sdk, which no registry serves): holds the values it is built with.
package com.ttshell.sdk.api.config;

/**
 * The builder writes straight into one TTObConfig, so build() returns that same object and later
 * builder calls still change it. directDownloadNetworkType copies its array and turns null into an
 * empty one.
 */
public class TTObConfig {
    String appId;
    String appName;
    boolean useTextureView;
    int titleBarTheme;
    boolean allowShowNotify;
    boolean allowShowPageWhenScreenLock;
    boolean debug;
    int[] directDownloadNetworkType = new int[0];
    boolean supportMultiProcess;
    boolean asyncInit;

    private TTObConfig() {
    }

    public static class Builder {
        private final TTObConfig config = new TTObConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useTextureView(boolean use) {
            config.useTextureView = use;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            config.titleBarTheme = theme;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            config.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder asyncInit(boolean async) {
            config.asyncInit = async;
            return this;
        }

        public TTObConfig build() {
            return config;
        }
    }
}
