/*
 * Widget content contract: layout id, width, height, gravity and animation as ints, plus view
 * setup with an IWidgetWrapper and a refresh.
 */
package com.obvobex.core.inters;

import android.view.View;

public interface IWidget {

    void onInitView(View view, IWidgetWrapper wrapper);

    void onRefreshView();

    int getContentLayoutId();

    int getContentWidth();

    int getContentHeight();

    int getContentGravity();

    int getContentAnimation();
}
