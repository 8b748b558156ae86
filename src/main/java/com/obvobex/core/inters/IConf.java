/*
 * Shared string constants grouped by prefix: modes, PARAM_ keys, environments, callback event
 * names, database file names, orientations and one user agent string. Interface fields are
 * implicitly public static final, so each one is a compile-time constant copied into the code that
 * reads it, and changing a value means recompiling its users.
 */
package com.obvobex.core.inters;

public interface IConf {

    String BRIDGE_NAME = "__qdoo_bridge_client__";
    String MODE_HOME = "home";
    String MODE_NORMAL = "normal";
    String MODE_APP = "app";

    /**
     * PARAM_ values are lowercase snake case, unlike the constant names, so lookups should go
     * through the constant rather than retyping the text.
     */
    String PARAM_URL = "url";
    String PARAM_TITLE = "title";
    String PARAM_MODE = "mode";
    String PARAM_ENV = "env";
    String PARAM_USE_JUMP = "use_jump";
    String PARAM_USE_STACK = "use_stack";
    String PARAM_STACK_ID = "stack_id";
    String PARAM_USE_REFRESH = "use_refresh";
    String PARAM_USE_CACHE = "use_cache";

    String PARAM_SHOW_LOADING = "show_loading";
    String PARAM_LOADING_TIMEOUT = "loading_timeout";
    String PARAM_LOADING_DURATION = "loading_duration";
    String PARAM_THEME_COLOR = "theme_color";
    String PARAM_TASK_MODE = "task_mode";
    String PARAM_SOURCE_ID = "source_id";
    String PARAM_DOUBLE_BACK = "double_back";
    String PARAM_SWIPE_BACK = "swipe_back";

    String PARAM_SHOW_BAR = "show_bar";
    String PARAM_NAV_COLOR = "nav_color";
    String PARAM_FULL_SCREEN = "full_screen";
    String PARAM_IMMERSIVE_SCREEN = "immersive_screen";
    String PARAM_KEEP_SCREEN = "keep_screen";
    String PARAM_ORIENTATION = "orientation";
    String PARAM_X5 = "x5";

    /**
     * Each of the three environment values is a distinct lowercase string, so comparing by
     * equality tells them apart.
     */
    String ENV_PRE = "pre";
    String ENV_PROD = "prod";
    String ENV_QA = "qa";

    String CALLBACK_EVENT_ON_BACK = "on_back_handler";
    String CALLBACK_EVENT_ON_MENU = "on_menu_handler";
    String CALLBACK_EVENT_ON_RESUME = "on_resume_handler";
    String CALLBACK_EVENT_ON_PAUSE = "on_pause_handler";
    String CALLBACK_EVENT_ON_RESOURCE = "on_resource_handler";
    String CALLBACK_EVENT_ON_SHAKE = "on_shake_handler";

    String DATABASE_DOWNLOAD = "com_obvobex_download.db";
    String DATABASE_PROPERTY = "com_obvobex_property.db";

    /**
     * Orientation values as text; ITheme.setOrientation takes its orientation as a String rather
     * than an int.
     */
    String ORIENTATION_PORTRAIT = "portrait";
    String ORIENTATION_LANDSCAPE = "landscape";
    String ORIENTATION_SENSOR = "sensor";

    String USER_AGENT = "qdoo_android";
}
