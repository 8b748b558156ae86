/*
 * Settings a web screen reads: a bridge context and name, three colors, four feature flags and a
 * stack id.
 */
package com.obvobex.core.web.basic;

import com.obvobex.core.web.bridge.BridgeContext;

public interface BasicWebConfig {

    BridgeContext getBridgeContext();

    String getBridgeName();

    int getProgressColor();

    int getThemeColor();

    int getThemeTextColor();

    boolean useCache();

    boolean useX5();

    boolean useRefresh();

    boolean useStack();

    String getStackId();
}
