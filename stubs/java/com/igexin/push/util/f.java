// Stand-in for an internal helper of the Getui push SDK (com.igexin.push, which no registry serves), called by the
// tasks in com.igexin.push.core.c: keeps a second copy of core.f.z in memory.
package com.igexin.push.util;

import android.util.Log;

public class f {
    private static String copyOfZ;

    /** Called after the values r and s were stored; the stand-in only logs it. */
    public static void a() {
        Log.d("GetuiUtil", "stored r and s");
    }

    public static synchronized String c() {
        return copyOfZ;
    }

    public static synchronized void e() {
        copyOfZ = com.igexin.push.core.f.z;
    }
}
