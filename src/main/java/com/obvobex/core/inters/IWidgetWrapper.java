package com.obvobex.core.inters;

public interface IWidgetWrapper {

    void callDismiss();

    /**
     * The delay is in milliseconds, so 1500 dismisses after one and a half seconds.
     */
    void callDelayDismiss(int delayMillis);

    void callRefresh();

    void callSetCancelable(boolean cancelable);

}
