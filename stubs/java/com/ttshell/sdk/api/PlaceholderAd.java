// Part of the stand-in for the ad SDK (com.ttshell.sdk, which no registry serves): the placeholder ad every load
// answers with, a solid grey view with the word "AD". Nothing is fetched.
package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class PlaceholderAd {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    static View createView(Context context, int widthPx, int heightPx) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(24);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        return view;
    }

    static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Posts onShown once the view is in a window; posts onGone when it leaves it. */
    static void watchShown(final View view, final Runnable onShown, final Runnable onGone) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean shown;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    MAIN.post(onShown);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (onGone != null) {
                    MAIN.post(onGone);
                }
            }
        });
    }
}
