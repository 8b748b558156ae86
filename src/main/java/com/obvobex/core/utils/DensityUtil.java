/*
 * Converts between dp and pixels using the system display density, not the resources of any
 * particular context.
 */
package com.obvobex.core.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result, so 10 dp at density 2.75 gives 27.5 +
        // 0.5, which truncates to 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static float px2dp(float px) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return px / scale;
    }
}
