/*
 * Root layout of the ad activity that, once bound, stacks a full-size ad frame under a full-size
 * splash view. Both children exist only after bindContentView, so both getters return null before
 * it.
 */
package com.obvobex.core.support.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvobex.core.support.acts.IActivityLayout;
import com.obvobex.core.view.SplashView;

public class AdLayout extends RelativeLayout implements IActivityLayout {

    private AdFrame mFrame = null;
    private SplashView mSplash = null;

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindContentView(Activity activity, ViewGroup contentView) {
        // One params object is shared by both children; each fills the whole layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFrame = new AdFrame(getContext());
        mFrame.setLayoutParams(params);
        // Added before the splash view, so the splash view draws over the frame when made visible.
        addView(mFrame);
        mSplash = new SplashView(getContext());
        mSplash.setLayoutParams(params);
        // Hidden until something shows the splash.
        mSplash.setVisibility(View.GONE);
        addView(mSplash);
    }

    public AdFrame getAdFrame() {
        return mFrame;
    }

    public SplashView getSplashView() {
        return mSplash;
    }

    @Override
    public int getLayoutIndex() {
        return 99;
    }

    @Override
    public ViewGroup getViewGroup() {
        return this;
    }

}
