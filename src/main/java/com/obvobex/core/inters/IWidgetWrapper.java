/*
 * Dismisses at once or after delayMillis, refreshes, or sets cancelability.
 */
package com.obvobex.core.inters;

public interface IWidgetWrapper {

    void callDismiss();

    void callDelayDismiss(int delayMillis);

    void callRefresh();

    void callSetCancelable(boolean cancelable);

}
