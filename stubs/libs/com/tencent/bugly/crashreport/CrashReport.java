// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport). The real SDK uploads
// crash reports to its maker's servers; this one does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
