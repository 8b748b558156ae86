/*
 * Inflates the activity's ad layout on creation and hands it, its ad frame and its splash view to
 * the activity. onActivityCreate must run first, since until then every getter returns null.
 */
package com.obvobex.core.support.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.ad.IAdView;
import com.obvobex.core.support.acts.IActivityHelper;
import com.obvobex.core.support.acts.IActivityLayout;
import com.obvobex.core.view.SplashView;

public class AdActivityHelper implements IActivityHelper {

    private AdLayout mAdLayout;
    private Activity mActivity;

    public AdActivityHelper(Activity activity){
        this.mActivity = activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreate() {
        // The layout resource's root must be an AdLayout or the cast throws; inflating with no
        // parent leaves attaching the view to the caller.
        mAdLayout = (AdLayout) LayoutInflater.from(mActivity).inflate(R.layout.qdoo_base_activity_ad, null);
    }

    @Override
    public IActivityLayout getLayout() {
        return mAdLayout;
    }

    public <T extends View> T findViewById(int id){
        return (mAdLayout != null) ? mAdLayout.findViewById(id): null;
    }

    public IAdView getAdView() {
        // Still null after inflation until the layout's bindContentView has created the frame.
        return (mAdLayout != null) ? mAdLayout.getAdFrame() : null;
    }

    public SplashView getSplashView() {
        return (mAdLayout != null) ? mAdLayout.getSplashView() : null;
    }
}
