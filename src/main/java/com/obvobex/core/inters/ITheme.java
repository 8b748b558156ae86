/*
 * Screen appearance controls: theme, text and navigation colors as ints, full-screen, immersive
 * and keep-screen flags, and orientation as a String.
 */
package com.obvobex.core.inters;

public interface ITheme {

    int getThemeColor();

    void setThemeColor(int color);

    int getThemeTextColor();

    void setNavigationColor(int color);

    void setFullScreen(boolean full);

    void setImmersiveScreen(boolean immersive);

    void setKeepScreen(boolean keep);

    void setOrientation(String orientation);

}
