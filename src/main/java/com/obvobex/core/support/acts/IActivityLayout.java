/*
 * Layout an activity attaches: a layout index, its root view group and a binding step.
 */
package com.obvobex.core.support.acts;

import android.app.Activity;
import android.view.ViewGroup;

public interface IActivityLayout {
    int getLayoutIndex();
    ViewGroup getViewGroup();
    void bindContentView(Activity activity, ViewGroup viewGroup);
}
