/*
 * Callbacks for one download's lifecycle; onProgress takes speed before progress.
 */
package com.obvobex.core.support.download;

import java.io.File;

public interface OnDownloadListener {
    void onStart();
    void onProgress(long currentLength, long totalLength, int speed, int progress);
    void onStop();
    void onSuccess(File file, boolean completed);
    void onFailure(int errorCode, Exception failureMessage);
}
