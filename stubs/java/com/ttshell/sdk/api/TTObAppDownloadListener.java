// Stand-in for the ad SDK's download listener (com.ttshell.sdk, which no registry serves). The placeholder ads
// download nothing, so the stand-in never calls it.
package com.ttshell.sdk.api;

public interface TTObAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
