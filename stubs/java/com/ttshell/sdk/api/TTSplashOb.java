// Stand-in for the ad SDK's splash ad (com.ttshell.sdk, which no registry serves): a full-size placeholder view;
// once it is in a window onObShow fires, and after SHOW_MILLIS onObTimeOver, unless the view left the window first.
package com.ttshell.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTSplashOb {
    /** How long the placeholder splash stays up before onObTimeOver. */
    public static final long SHOW_MILLIS = 5000;
    /** Interaction type of the placeholder: it opens nothing and is no download ad. */
    public static final int INTERACTION_TYPE_NONE = 0;

    private final View view;
    private ObInteractionListener listener;
    private TTObAppDownloadListener downloadListener;
    private boolean sdkCountdown = true;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onObTimeOver();
            }
        }
    };

    TTSplashOb(Context context) {
        view = PlaceholderAd.createView(context, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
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
                PlaceholderAd.MAIN.postDelayed(timeOver, SHOW_MILLIS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                PlaceholderAd.MAIN.removeCallbacks(timeOver);
            }
        });
    }

    public interface ObInteractionListener {
        void onObClicked(View view, int type);

        void onObShow(View view, int type);

        void onObSkip();

        void onObTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    /** The placeholder draws no countdown or skip control either way; this only records the wish. */
    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
    }

    public void setSplashInteractionListener(ObInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_NONE;
    }

    public void setDownloadListener(TTObAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
