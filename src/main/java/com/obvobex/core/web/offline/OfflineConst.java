/*
 * Shared names for the offline store: folder and preference keys, plus the pattern of request
 * paths that get an empty answer.
 */
package com.obvobex.core.web.offline;

import java.util.regex.Pattern;

public interface OfflineConst {

    Pattern IGNORE_FILES = Pattern.compile(".*(.ico|.exe)$");

    String OFFLINE_DIR_KEY = "web_offline";
    String CACHE_DIR_KEY = "local_cache";
    String OFFLINE_PROPERTY_KEY = "web_offline_property";
    String APP_DIR = "app";

}
