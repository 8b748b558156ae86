/*
 * Loads Android typefaces from app assets or from file paths and caches them in one static map
 * keyed by the path string, so each font is created once per process. The get methods call the
 * matching load method first and then read the cache. A load that throws leaves no entry, so the
 * getter returns null and the next call tries again.
 */
package com.obvobex.core.view.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体工具
 */
public class FontTypeface {

    /**
     * Asset loads and file loads share this map, so a string loaded one way is afterwards returned
     * for the other way too.
     */
    private static final Map<String, Typeface> TYPEFACE_MAP = new HashMap<>();

    // 读取本地字体文件的方法
    public static Typeface getTypefaceFromAsset(Context context, String fontPath) {
        loadTypefaceFromAsset(context, fontPath);
        if (TYPEFACE_MAP.containsKey(fontPath)) {
            return TYPEFACE_MAP.get(fontPath);
        }
        return null;
    }

    public static Typeface getTypefaceFromFile(String fontPath) {
        loadTypefaceFromFile(fontPath);
        if (TYPEFACE_MAP.containsKey(fontPath)) {
            return TYPEFACE_MAP.get(fontPath);
        }
        return null;
    }

    /**
     * 加载文件
     * @param fontPath 字体名称
     */
    public static void loadTypefaceFromFile(String fontPath) {
        if (TYPEFACE_MAP.containsKey(fontPath)) {
            return;
        }
        try {
            Typeface t = Typeface.createFromFile(fontPath);
            TYPEFACE_MAP.put(fontPath, t);
        } catch (Exception e) {
            // 预加载时不抛出异常
        }
    }

    /**
     * 加载文件
     * @param context 上下文
     * @param fontPath 字体名称
     */
    public static void loadTypefaceFromAsset(Context context, String fontPath) {
        if (TYPEFACE_MAP.containsKey(fontPath)) {
            return;
        }
        try {
            Typeface t = Typeface.createFromAsset(context.getAssets(), fontPath);
            TYPEFACE_MAP.put(fontPath, t);
        } catch (Exception e) {
            // 预加载时不抛出异常
        }
    }

}
