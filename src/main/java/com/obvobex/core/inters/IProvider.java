package com.obvobex.core.inters;

import android.content.Context;

public interface IProvider {

    /**
     * Share data is passed as plain strings, including target package and activity names.
     */
    interface ShareModel {

        String getType();

        String getTitle();

        String getMessage();

        String getLink();

        String getImage();

        String getPackageName();

        String getActivityName();
    }

    /**
     * Share and QR-scan results come back through the callback as strings.
     */
    boolean onShare(Context context, ShareModel shareModel, ICallback<String> callback);

    boolean onScanQrCode(Context context, ICallback<String> callback);

}
