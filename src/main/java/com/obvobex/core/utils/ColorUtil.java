package com.obvobex.core.utils;

import android.graphics.Color;

/**
 * 颜色工具
 */
public class ColorUtil {

    /**
     * Reads "#RRGGBB" (opaque) or "#AARRGGBB"; anything else, null included, gives def.
     */
    public static int parserColor(String color, int def) {
        if (color == null) {
            return def;
        }
        String value = color.trim();
        if (!value.startsWith("#") || (value.length() != 7 && value.length() != 9)) {
            return def;
        }
        try {
            long parsed = Long.parseLong(value.substring(1), 16);
            if (value.length() == 7) {
                parsed |= 0xFF000000L;
            }
            return (int) parsed;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A color is light when its perceived brightness (ITU-R BT.601 weights) is at least half of
     * the range; dark text and dark status bar icons go on it. Alpha is not considered.
     */
    public static boolean isLightMode(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128;
    }
}
