/*
 * Ad container view that inflates its own child layout and hands out the sub-views that hold
 * banner, splash and interaction ads, the interaction mask and the close button. It also shows or
 * hides a loading overlay with a spinning wheel. Each getter looks its child up by id on every
 * call, so it returns null if the inflated layout lacks that id.
 */
package com.obvobex.core.support.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvobex.core.R;
import com.obvobex.core.ad.IAdView;
import com.obvobex.core.view.ProgressWheel;

public class AdFrame extends RelativeLayout implements IAdView {

    public AdFrame(Context context) {
        this(context, null);
    }

    public AdFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        // Inflates with this view as parent, so the children are attached directly inside this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.qdoo_base_view_ad_frame, this);
    }

    @Override
    public View getInteractionCloseView() {
        return findViewById(R.id.qdoo_base_ad_interaction_close);
    }

    @Override
    public ViewGroup getInteractionMaskView() {
        return findViewById(R.id.qdoo_base_ad_interaction_mack);
    }

    @Override
    public ViewGroup getBannerAdView() {
        return findViewById(R.id.qdoo_base_ad_banner);
    }

    @Override
    public ViewGroup getSplashAdView() {
        return findViewById(R.id.qdoo_base_ad_splash);
    }

    @Override
    public ViewGroup getInteractionAdView() {
        return findViewById(R.id.qdoo_base_ad_interaction_content);
    }

    @Override
    public void showAdLoading() {
        // Posting with zero delay puts the change on the view's message queue instead of touching
        // the views at once, so it runs after the current UI-thread work.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressWheel loading = findViewById(R.id.qdoo_base_ad_loading_wheel);
                loading.setBarColor(Color.WHITE);
                loading.spin();
                findViewById(R.id.qdoo_base_ad_loading).setVisibility(View.VISIBLE);
            }
        }, 0);
    }

    @Override
    public void hideAdLoading() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sets the same white bar colour as showAdLoading before stopping, then hides the
                // overlay.
                ProgressWheel loading = findViewById(R.id.qdoo_base_ad_loading_wheel);
                loading.setBarColor(Color.WHITE);
                loading.stopSpinning();
                findViewById(R.id.qdoo_base_ad_loading).setVisibility(View.GONE);
            }
        }, 0);
    }

}
