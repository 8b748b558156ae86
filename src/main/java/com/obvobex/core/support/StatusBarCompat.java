/*
 * Colors or clears a Window's status bar and navigation bar across platform levels. The public
 * colorStatusBar picks the icon mode from the color and applies the window bar colors. From KitKat
 * on, it then either reuses a view with id qdoo_base_status_bar or inserts one at the top of a
 * LinearLayout parent of the content view, and paints that view, so the color shows even when
 * content is laid out under a transparent bar. Icon color is set with system UI flags from
 * Marshmallow on, and with reflected window fields below that, where reflection failures are
 * swallowed. transparentStatusBar and hideSystemNavigationBar reuse the same flag helpers.
 */
package com.obvobex.core.support;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvobex.core.R;
import com.obvobex.core.utils.ColorUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarCompat {

    /**
     * This method only chooses the icon mode. When ColorUtil.isLightMode(color) is true, it takes
     * the path that calls lightStatusBar.
     */
    public static void colorStatusBar(Window window, int color, int navigationColor) {
        if (ColorUtil.isLightMode(color)) {
            colorStatusBar(window, color, navigationColor, true);
        } else {
            colorStatusBar(window, color, navigationColor, false);
        }
    }

    private static void colorStatusBar(Window window, int color, int navigationColor, boolean lightMode) {
        // Icon flags are set first because, on Marshmallow and later, both branches overwrite the
        // whole system UI visibility. Doing this after setTransparentStatusBar would wipe its
        // LAYOUT_FULLSCREEN flag.
        if (lightMode) {
            lightStatusBar(window);
        } else {
            clearLightStatusBar(window);
        }
        setNontransparentStatusBar(window, color, navigationColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = window.findViewById(R.id.qdoo_base_status_bar);
            int alpha = Color.alpha(color);
            if (statusBarView != null) {
                // A fully transparent color hides the existing bar view. Otherwise the system bar
                // is made transparent with content drawn under it, and the view, resized to the
                // status bar height, supplies the color.
                if (alpha == 0) {
                    statusBarView.setVisibility(View.GONE);
                } else {
                    setTransparentStatusBar(window);
                    statusBarView.setVisibility(View.VISIBLE);
                    statusBarView.setLayoutParams(getStatusBarLayoutParams(window, (ViewGroup) statusBarView.getParent()));
                    statusBarView.setBackgroundColor(color);
                }
                // Returning here keeps a second bar view from being inserted when one already
                // exists.
                return;
            }
            ViewGroup contentView = window.findViewById(android.R.id.content);
            if (contentView != null) {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                // Only a LinearLayout parent gets an inserted view. Index 0 stacks it above the
                // content, and the content is set to MATCH_PARENT both ways so it fills the rest.
                if (parent instanceof LinearLayout) {
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView.setLayoutParams(layoutParams);
                    setTransparentStatusBar(window);
                    statusBarView = new View(window.getContext());
                    statusBarView.setId(R.id.qdoo_base_status_bar);
                    statusBarView.setBackgroundColor(color);
                    parent.addView(statusBarView, 0, getStatusBarLayoutParams(window, parent));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(color);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
    }

    public static void transparentStatusBar(Window window, int navigationColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // 0xFFFFFF has alpha 0, so an existing bar view is hidden and any newly inserted view is
        // painted fully transparent. The following setTransparentStatusBar then replaces the
        // opaque bar setup that colorStatusBar applied.
        colorStatusBar(window, 0xFFFFFF, navigationColor);
        setTransparentStatusBar(window);
    }

    public static void hideSystemNavigationBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = window.getDecorView();
            int option = 8;
            decorView.setSystemUiVisibility(option);
        } else {
            int type = 0;
            View decorView = window.getDecorView();

            // 沉浸式粘性模式, 隐藏虚拟键
            type |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            type |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            type |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            // ORing into the current visibility keeps flags already set, such as light icons or
            // layout fullscreen. Sticky immersive mode lets a swipe reveal the bar briefly.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 虚拟键盘透明显示
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }

    private static void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translucent flag is cleared in favor of window-drawn bar
            // backgrounds painted transparent. The layout flags are ORed onto the existing
            // visibility so icon flags survive.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN控制内容界面的位置
            // SYSTEM_UI_FLAG_LAYOUT_STABLE保持布局稳定
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            int option = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // KitKat has no setStatusBarColor, so the translucent flag is the only way here to let
            // content show under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    //取消设置透明状态栏,使 ContentView 中内容不再覆盖状态栏
    private static void setNontransparentStatusBar(Window window, int color, int navigationColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flags are cleared because, while they are set, the colors passed to
            // setStatusBarColor and setNavigationBarColor are not shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The window draws the bar backgrounds, so the colors below take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(navigationColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // At this level only translucency can be undone; navigationColor is not applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static void lightStatusBar(Window window) {
        //android6.0以后可以改变状态栏字体颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces the whole visibility value rather than ORing it, so only this flag
            // remains set; the transparent path adds LAYOUT_FULLSCREEN afterwards.
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else {
            //MIUI
            MIUISetStatusBarLightMode(window, true);
            //Flyme
            MZSetStatusBarLightMode(window, true);
        }
    }

    //清除MIUI或flyme或6.0以上版本状态栏黑色字体
    private static void clearLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this resets every system UI flag, including
            // LAYOUT_FULLSCREEN from an earlier transparent call, not just the light icon flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            /* MIUI */
            MIUISetStatusBarLightMode(window, false);
            /* Flyme */
            MZSetStatusBarLightMode(window, false);
        }
    }

    /**
     * MIUI: 通过反射取得 EXTRA_FLAG_STATUS_BAR_DARK_MODE, 再用 setExtraFlags 运行时设置状态栏字体颜色
     */
    private static void MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window != null) {
            Class clazz = window.getClass();
            // Any failure, such as the reflected class or method not existing on this device, is
            // caught and ignored, leaving icon colors unchanged.
            try {
                int darkModeFlag;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. Passing the flag as both sets it;
                // passing 0 with the flag as the mask clears only that bit.
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置魅族状态栏图标及字体为深色, 通过反射修改 meizuFlags 中 MEIZU_FLAG_DARK_STATUS_BAR_ICON 对应的位
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     */
    private static void MZSetStatusBarLightMode(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // This is a read-modify-write of one bit. For example, with value 0b0100 and bit
                // 0b0001, dark gives 0b0101 and clearing gives 0b0100, leaving the other bits
                // untouched.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited params only take effect once they are handed back to the window.
                window.setAttributes(lp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The params match the parent's type so that addView and setLayoutParams accept them. They use
     * full width and the platform status bar height.
     */
    private static ViewGroup.LayoutParams getStatusBarLayoutParams(Window window, ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        int statusBarHeight = getStatusBarHeight(window);
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        }
    }

    private static int getStatusBarHeight(Window window) {
        int statusBarHeight = 0;
        int resourceId = window.getDecorView().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, which leaves a height of 0 and
        // so a bar view with no height.
        if (resourceId > 0) {
            statusBarHeight =  window.getDecorView().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
