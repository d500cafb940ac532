/*
 * Two checks of the running platform's API level, each true on the named release and on every
 * later one.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres.utils;

import android.os.Build;

public class VersionUtils {
    /** Android 9 (P) 及以上 */
    public static boolean isAndroidP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Android 10 (Q) 及以上 */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
