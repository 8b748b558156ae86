/*
 * Reads the @BindLayout annotation on an object's runtime class into a Layout value holding a
 * layout id, title and theme color. When the annotation is absent, it falls back to zero ids and
 * an empty title.
 */
package com.obvobex.core.mvp;

import com.obvobex.core.mvp.bind.BindLayout;

public final class LayoutManager {

    public static class Layout {
        private int layoutId;
        private String title;
        private int themeColor;

        public Layout(int layoutId, String title, int themeColor) {
            this.layoutId = layoutId;
            this.title = title;
            this.themeColor = themeColor;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public String getTitle() {
            return title;
        }

        public int getThemeColor() {
            return themeColor;
        }
    }

    /**
     * Returns null only for a null receiver. A class without the annotation still yields a Layout
     * with id 0, color 0 and title "". Only the runtime class itself is queried here, with no
     * superclass loop like the other managers use.
     */
    public static <T> Layout bindLayout(T receiver) {
        if (null == receiver) {
            return null;
        }
        Class<?> clazz = receiver.getClass();
        int layoutId = 0;
        int themeColor = 0;
        String title = "";

        // 包含@BindLayout注解
        if (isLayout(clazz)) {
            BindLayout bindLayout = clazz.getAnnotation(BindLayout.class);
            layoutId = bindLayout.value();
            themeColor = bindLayout.themeColor();
            title = bindLayout.title();
        }
        return new Layout(layoutId, title, themeColor);
    }

    private static boolean isLayout(Class<?> clazz) {
        return clazz.isAnnotationPresent(BindLayout.class);
    }
}
