// Stand-in for the ad SDK's constants (com.ttshell.sdk, which no registry serves).
package com.ttshell.sdk.api.config;

public class TTObConstant {

    /** Scene a reward video is shown in. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
