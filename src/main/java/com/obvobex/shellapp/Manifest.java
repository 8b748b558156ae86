/*
 * Holds the push service permission string as a constant.
 */
package com.obvobex.shellapp;

public final class Manifest {
    public static final class permission {
        public static final String huanjuan = "getui.permission.GetuiService.com.obvobex.shellapp.huanjuan";
    }
}
