/*
 * Holds the remote app configuration that Gson parses from snake_case JSON, and keeps one shared
 * instance in a static field that the rest of the app reads through getConfig and isPrepared. The
 * top-level object carries colours, a footer, URL lists and option groups, and each option group
 * is an inner class with its own Gson field names. The shared slot starts with an empty instance,
 * so getConfig returns a non-null object whose getters give null until a parsed one is installed
 * with setConfig. isPrepared turns true only once the installed instance has its prepared flag
 * set.
 */
package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AppConfigModel {
    /**
     * Starts as an empty placeholder rather than null, so callers of getConfig before any load get
     * null option fields instead of a NullPointerException on the config itself.
     */
    private static AppConfigModel config = new AppConfigModel();
    /**
     * Has no SerializedName, so Gson fills it only from a JSON key named prepared; otherwise a
     * parsed instance stays false until setPrepared(true) is called on it.
     */
    private boolean prepared = false;

    /**
     * Replaces the shared instance outright, so a prepared flag set on the previous instance does
     * not carry over, and passing null makes isPrepared return false.
     */
    public static void setConfig(AppConfigModel config) {
        AppConfigModel.config = config;
    }

    public static AppConfigModel getConfig() {
        return config;
    }

    /**
     * Reads the flag on whichever instance is installed now, so setPrepared counts the same
     * whether it is called before or after setConfig on that instance.
     */
    public static boolean isPrepared() {
        return config != null && config.prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @SerializedName("progress_color")
    private String progressColor;
    @SerializedName("theme_color")
    private String themeColor;
    @SerializedName("footer")
    private String footer;

    @SerializedName("url_blacklist")
    private List<String> urlBlacklist;
    @SerializedName("url_mapping")
    private List<MapItem> urlMapping;
    @SerializedName("tab_options")
    private List<TabItem> tabOptions;
    @SerializedName("trade_options")
    private List<TradeOption> tradeOptions;
    @SerializedName("banner_options")
    private BannerOption bannerOptions;
    @SerializedName("splash_options")
    private SplashOption splashOptions;
    @SerializedName("switch_options")
    private List<SwitchItem> switchOptions;

    public String getProgressColor() {
        return progressColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getFooter() {
        return footer;
    }

    public List<String> getUrlBlacklist() {
        return urlBlacklist;
    }

    public List<MapItem> getUrlMapping() {
        return urlMapping;
    }

    public List<TabItem> getTabOptions() {
        return tabOptions;
    }

    /**
     * Linear search for the first option whose type equals the argument: with types [1, 2, 2] and
     * type 2 it returns the element at index 1. Returns null when the list is absent, empty or has
     * no match, so callers must check the result.
     */
    public TradeOption getTradeOptions(int type) {
        if (tradeOptions != null && tradeOptions.size() > 0) {
            for (int i = 0; i < tradeOptions.size(); i++) {
                if (tradeOptions.get(i).getType() == type) {
                    return tradeOptions.get(i);
                }
            }
        }
        return null;
    }

    public BannerOption getBannerOptions() {
        return bannerOptions;
    }

    public SplashOption getSplashOptions() {
        return splashOptions;
    }

    public List<SwitchItem> getSwitchOptions() {
        return switchOptions;
    }

    public class MapItem {
        @SerializedName("url")
        private String url;
        @SerializedName("map")
        private String map;

        public String getUrl() {
            return url;
        }

        public String getMap() {
            return map;
        }
    }

    /**
     * One tab definition, with separate name, icon and colour values for the normal, selected and
     * light states, plus cover, light and login flags that are false when the JSON omits them.
     */
    public class TabItem {
        @SerializedName("key")
        private String key;
        @SerializedName("name")
        private String name;
        @SerializedName("select_name")
        private String selectName;
        @SerializedName("link")
        private String link;
        @SerializedName("icon")
        private String icon;
        @SerializedName("select_icon")
        private String selectIcon;
        @SerializedName("light_icon")
        private String lightIcon;
        @SerializedName("color")
        private String color;
        @SerializedName("select_color")
        private String selectColor;
        @SerializedName("light_color")
        private String lightColor;
        @SerializedName("bg_color")
        private String bgColor;
        @SerializedName("nav_color")
        private String navColor;
        @SerializedName("cover")
        private boolean cover;
        @SerializedName("light")
        private boolean light;
        @SerializedName("login")
        private boolean login;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getSelectName() {
            return selectName;
        }

        public String getLink() {
            return link;
        }

        public String getIcon() {
            return icon;
        }

        public String getSelectIcon() {
            return selectIcon;
        }

        public String getLightIcon() {
            return lightIcon;
        }

        public String getColor() {
            return color;
        }

        public String getSelectColor() {
            return selectColor;
        }

        public String getLightColor() {
            return lightColor;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getNavColor() {
            return navColor;
        }

        public boolean isCover() {
            return cover;
        }

        public boolean isLight() {
            return light;
        }

        public boolean isLogin() {
            return login;
        }
    }

    /**
     * Matched by its int type in getTradeOptions; an omitted type parses as 0, so a lookup for 0
     * also finds such entries.
     */
    public class TradeOption {
        @SerializedName("type")
        private int type;
        @SerializedName("name")
        private String name;
        @SerializedName("icon")
        private String icon;
        @SerializedName("color")
        private String color;
        @SerializedName("unit")
        private String unit;
        @SerializedName("link")
        private String link;
        @SerializedName("button")
        private String button;
        @SerializedName("button_color")
        private String buttonColor;
        @SerializedName("show")
        private boolean show;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        public String getUnit() {
            return unit;
        }

        public String getLink() {
            return link;
        }

        public String getButton() {
            return button;
        }

        public String getButtonColor() {
            return buttonColor;
        }

        public boolean isShow() {
            return show;
        }
    }

    /**
     * Banner settings with an optional ItemAdModel, which getParams can turn into a Bundle.
     */
    public class BannerOption {
        @SerializedName("image")
        private String image;
        @SerializedName("link")
        private String link;
        @SerializedName("ad")
        private ItemAdModel ad;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public ItemAdModel getAd() {
            return ad;
        }
    }

    /**
     * Splash settings; time is an int that parses as 0 when absent, and ad may be null.
     */
    public class SplashOption {
        @SerializedName("icon")
        private String icon;
        @SerializedName("name")
        private String name;
        @SerializedName("image")
        private String image;
        @SerializedName("link")
        private String link;
        @SerializedName("time")
        private int time;
        @SerializedName("ad")
        private ItemAdModel ad;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public int getTime() {
            return time;
        }

        public ItemAdModel getAd() {
            return ad;
        }
    }

    /**
     * A named switch with an enable flag and a map of string settings.
     */
    public class SwitchItem {
        public String getKey() {
            return key;
        }

        public boolean isEnable() {
            return enable;
        }

        /**
         * The inner field named config hides the outer static config, so this returns this item's
         * own settings map, not the shared AppConfigModel.
         */
        public Map<String, String> getConfig() {
            return config;
        }

        @SerializedName("key")
        private String key;
        @SerializedName("enable")
        private boolean enable;
        @SerializedName("config")
        private Map<String, String> config;
    }
}
