/*
 * Reads feature switches from the remote app configuration by key. It falls back to the caller's
 * default when the configuration, the switch, or the requested config entry is missing.
 */
package com.obvobex.core.manager;

import com.obvobex.core.request.model.AppConfigModel;

import java.util.List;

public class SwitchManager {

    /**
     * Linear scan that returns the first item whose key equals key. Null items and items without a
     * key are skipped, so a later item with a duplicate key is never reached.
     */
    private static AppConfigModel.SwitchItem getSwitchItem(String key) {
        AppConfigModel configValue = AppConfigModel.getConfig();
        List<AppConfigModel.SwitchItem> switchOptions = configValue != null ? configValue.getSwitchOptions() : null;
        if (switchOptions != null && switchOptions.size() > 0) {
            for (int i = 0; i < switchOptions.size(); i++) {
                AppConfigModel.SwitchItem switchItem = switchOptions.get(i);
                if (switchItem != null && switchItem.getKey() != null && switchItem.getKey().equals(key)) {
                    return switchItem;
                }
            }
        }
        return null;
    }

    /**
     * A found switch decides the result on its own; defaultValue applies only when no switch
     * matches.
     */
    public static boolean getSwitchEnable(String switchKey, boolean defaultValue) {
        AppConfigModel.SwitchItem switchItem = getSwitchItem(switchKey);
        if (switchItem != null) {
            return switchItem.isEnable();
        }
        return defaultValue;
    }

    /**
     * Because containsKey is checked, a key stored with a null value returns null rather than the
     * default.
     */
    public static String getSwitchConfig(String switchKey, String configKey, String defaultValue) {
        AppConfigModel.SwitchItem switchItem = getSwitchItem(switchKey);
        if (switchItem != null && switchItem.getConfig() != null && switchItem.getConfig().containsKey(configKey)) {
            return switchItem.getConfig().get(configKey);
        }
        return defaultValue;
    }
}
