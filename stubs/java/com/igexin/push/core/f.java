// Stand-in for an internal of the Getui push SDK (com.igexin.push, which no registry serves): the shared state the
// tasks in com.igexin.push.core.c read. Only the fields they read; nothing sets them in the stand-in.
package com.igexin.push.core;

public class f {
    public static String z;
    public static String s;
    public static String x;
    public static String A;
    public static String B;
    public static String O;
    public static long r;
    public static long H;
    public static long I;
    public static long L;
    public static long M;
    public static long N;
    public static long P;
    public static long Q;
    public static long S;
    public static long U;
    public static long aE;
}
