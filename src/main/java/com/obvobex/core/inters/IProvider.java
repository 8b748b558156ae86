/*
 * Share and QR-code scan hooks, each given a Context and an ICallback<String> and returning a
 * boolean; ShareModel carries share content as strings.
 */
package com.obvobex.core.inters;

import android.content.Context;

public interface IProvider {

    interface ShareModel {

        String getType();

        String getTitle();

        String getMessage();

        String getLink();

        String getImage();

        String getPackageName();

        String getActivityName();
    }

    boolean onShare(Context context, ShareModel shareModel, ICallback<String> callback);

    boolean onScanQrCode(Context context, ICallback<String> callback);

}
