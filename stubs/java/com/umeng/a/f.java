/*
 * Stand-in for the Umeng analytics agent (obfuscated as com.umeng.a.f), which is not served by
 * any package registry. It keeps the six static calls the app makes and records nothing.
 */
package com.umeng.a;

import android.content.Context;

public final class f {
    public static void a(boolean trackActivities) {
    }

    public static void a(String page) {
    }

    public static void b(String page) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }
}
