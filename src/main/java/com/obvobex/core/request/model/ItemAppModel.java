/*
 * Gson model of one list entry that can open a link, an HTML page or a nested app record, with
 * jump choosing the target from item_type. Entries of type link or html use the link or html text.
 * Any other type, including a missing one, falls back to the nested App and forwards its display
 * settings. source has no SerializedName; setSource fills it, and jump passes it on as source_id.
 * ItemResourceModel extends this class, so banners and navigators jump the same way.
 */
package com.obvobex.core.request.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obvobex.core.QDoo;

public class ItemAppModel {
    public static final String TYPE_LINK = "link";
    public static final String TYPE_HTML = "html";
    @SerializedName("_id")
    private String id;
    @SerializedName("sort")
    private int sort;
    @SerializedName("item_type")
    private String type;
    @SerializedName("item_link")
    private String link;
    @SerializedName("item_html")
    private String html;
    @SerializedName("item_app")
    private App app;
    /**
     * Defaults to a non-null value, so the source_id that jump puts in the Bundle is not null when
     * setSource was never called.
     */
    private String source = "";

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getHtml() {
        return html;
    }

    public App getApp() {
        return app;
    }

    /**
     * Target of the fallback branch in jump; flags such as x5, full_screen and menu_enable stay
     * strings exactly as sent and are not parsed into booleans.
     */
    public class App {
        @SerializedName("_id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("icon")
        private String icon;
        @SerializedName("banner")
        private String banner;
        @SerializedName("slogon")
        private String slogon;
        @SerializedName("tags")
        private String tags;
        @SerializedName("x5")
        private String x5;
        @SerializedName("full_screen")
        private String fullScreen;
        @SerializedName("menu_enable")
        private String menuEnable;
        @SerializedName("task_mode")
        private String taskMode;
        @SerializedName("orientation")
        private String orientation;
        @SerializedName("theme_color")
        private String themeColor;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getBanner() {
            return banner;
        }

        public String getSlogon() {
            return slogon;
        }

        public String getTags() {
            return tags;
        }

        public String getX5() {
            return x5;
        }

        public String getFullScreen() {
            return fullScreen;
        }

        public String getMenuEnable() {
            return menuEnable;
        }

        public String getTaskMode() {
            return taskMode;
        }

        public String getOrientation() {
            return orientation;
        }

        public String getThemeColor() {
            return themeColor;
        }

        /**
         * Prefers tags and turns each comma into a separator, so "puzzle,casual" becomes "puzzle |
         * casual". With no tags it uses slogon, and with neither it uses a fixed Chinese phrase,
         * so the result is never empty.
         */
        public String getDesc() {
            if (!TextUtils.isEmpty(tags)) {
                return tags.replaceAll(",", " | ");
            } else {
                if (!TextUtils.isEmpty(slogon)) {
                    return slogon;
                }
                return "大家都在玩";
            }
        }

        @Override
        public String toString() {
            return "App{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", banner='" + banner + '\'' +
                    ", slogon='" + slogon + '\'' +
                    ", tags='" + tags + '\'' +
                    ", x5='" + x5 + '\'' +
                    ", fullScreen='" + fullScreen + '\'' +
                    ", menuEnable='" + menuEnable + '\'' +
                    ", taskMode='" + taskMode + '\'' +
                    ", orientation='" + orientation + '\'' +
                    ", themeColor='" + themeColor + '\'' +
                    '}';
        }
    }

    /**
     * In the fallback branch a null app makes it return without opening anything. Otherwise it
     * sends task mode, full screen, theme colour, orientation and x5 along with source_id, and
     * opens the target by the app id.
     */
    public void jump(Context context) {
        // Each comparison puts the constant on the left, so a null type raises no exception and
        // reaches the final branch.
        String type = getType();
        String source = getSource();
        if (TYPE_LINK.equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("source_id", source);
            QDoo.openLink(context, getLink(), bundle);
        } else if (TYPE_HTML.equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("source_id", source);
            QDoo.openHtml(context, getHtml(), bundle);
        } else {
            if (getApp() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("source_id", source);
            bundle.putString("task_mode", getApp().getTaskMode());
            bundle.putString("full_screen", getApp().getFullScreen());
            bundle.putString("theme_color", getApp().getThemeColor());
            bundle.putString("orientation", getApp().getOrientation());
            bundle.putString("x5", getApp().getX5());
            QDoo.openApp(context, getApp().getId(), bundle);
        }
    }

    /**
     * Prints the nested App through its own toString, or null when it is absent.
     */
    @Override
    public String toString() {
        return "ItemAppModel{" +
                "id='" + id + '\'' +
                ", sort=" + sort +
                ", type='" + type + '\'' +
                ", link='" + link + '\'' +
                ", html='" + html + '\'' +
                ", app=" + app +
                '}';
    }
}
