/*
 * Compares Build.VERSION.SDK_INT with M, so level 22 returns true and level 23 or above returns
 * false.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.os.Build;

public class SystemUtil {

    /**
     * True on Android 5.x and older, which grant permissions at install time instead of at run
     * time (runtime permissions came with Android 6.0).
     */
    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
