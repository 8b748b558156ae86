package com.obvobex.core.support.swipeback;

/**
 * Contract for activities that can be closed by dragging their content off an edge.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /**
     * Slides the content off the screen and finishes the activity.
     */
    void scrollToFinishActivity();
}
