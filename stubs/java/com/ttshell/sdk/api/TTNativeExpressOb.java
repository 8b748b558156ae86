// Stand-in for the ad SDK's express ad (com.ttshell.sdk, which no registry serves): render() builds the placeholder
// view at the slot's size and reports render success; onObShow follows once the view is in a window.
package com.ttshell.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ttshell.sdk.api.model.TTObSlot;

/**
 * Builds a grey placeholder view at the slot's size in pixels. render() calls onRenderSuccess
 * synchronously, before returning, and posts onObShow on the first window attach. Clicks report
 * onObClicked. The download listener, dislike callback and slide interval are stored but never
 * used.
 */
public class TTNativeExpressOb {
    /** Interaction type reported in clicks and shows: the placeholder opens nothing. */
    public static final int INTERACTION_TYPE_NONE = 0;

    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private ExpressObInteractionListener listener;
    private TTObAppDownloadListener downloadListener;
    private TTObDislike.DislikeInteractionCallback dislikeCallback;
    private int slideIntervalTime;

    TTNativeExpressOb(Context context, TTObSlot slot) {
        this.context = context;
        // Width 0 or less falls back to 360 dp. For example, width 300 with a 690x388 image and
        // height 0 gives 300 * 388 / 690 ≈ 168.7 dp.
        float width = slot.getExpressViewAcceptedWidth() > 0 ? slot.getExpressViewAcceptedWidth() : 360f;
        float height = slot.getExpressViewAcceptedHeight();
        if (height <= 0) {
            // Height 0 means "fit": follow the accepted image's shape.
            height = slot.getImgAcceptedWidth() > 0 && slot.getImgAcceptedHeight() > 0
                    ? width * slot.getImgAcceptedHeight() / slot.getImgAcceptedWidth() : width;
        }
        this.widthDp = width;
        this.heightDp = height;
    }

    public interface ExpressObInteractionListener {
        void onObClicked(View view, int type);

        void onObShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressObInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTObAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTObDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setSlideIntervalTime(int intervalTime) {
        this.slideIntervalTime = intervalTime;
    }

    public void render() {
        final View view = PlaceholderAd.createView(context,
                PlaceholderAd.dpToPx(context, widthDp), PlaceholderAd.dpToPx(context, heightDp));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onObClicked(v, INTERACTION_TYPE_NONE);
                }
            }
        });
        PlaceholderAd.watchShown(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onObShow(view, INTERACTION_TYPE_NONE);
                }
            }
        }, null);
        if (listener != null) {
            listener.onRenderSuccess(view, widthDp, heightDp);
        }
    }
}
