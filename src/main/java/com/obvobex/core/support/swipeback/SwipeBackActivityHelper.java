/*
 * Creates a SwipeBackLayout for the activity and offers it as the activity's layout through the
 * IActivityHelper contract. onActivityCreate must run first, because before that getLayout and
 * getSwipeBackLayout return null.
 */
package com.obvobex.core.support.swipeback;

import android.app.Activity;
import android.view.View;

import com.obvobex.core.support.acts.IActivityHelper;
import com.obvobex.core.support.acts.IActivityLayout;

public class SwipeBackActivityHelper implements IActivityHelper {

    private Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The layout only gets its content when the activity binds it (bindContentView).
     */
    @Override
    public void onActivityCreate() {
        // Each call builds a new layout and replaces any earlier one.
        mSwipeBackLayout = new SwipeBackLayout(mActivity);
    }

    @Override
    public IActivityLayout getLayout() {
        return mSwipeBackLayout;
    }

    /**
     * Null until onActivityCreate has run.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public <T extends View> T findViewById(int id) {
        // Before onActivityCreate this gives null instead of throwing.
        return (mSwipeBackLayout != null) ? mSwipeBackLayout.<T>findViewById(id) : null;
    }
}
