/*
 * Reads screen metrics and orientation from the resources of the given context, falling back to
 * the application when the context is null. dip2px always uses the application's density.
 * getWinRealScreenHeight instead asks the activity's display, so it needs a non-null activity.
 */
package com.branevia.futureclassroom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.branevia.futureclassroom.application.FutureCrApplication;

/**
 * 屏幕尺寸相关工具
 */
public class ScreenUtil {

    private static Context contextOrApp(Context context) {
        return context != null ? context : FutureCrApplication.Companion.getApplication();
    }

    /**
     * dp 转 px（按应用的屏幕密度，四舍五入）
     */
    public static int dip2px(float dpValue) {
        float scale = FutureCrApplication.Companion.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values; e.g. 3 dp
        // at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return contextOrApp(context).getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px，不含系统栏）
     */
    public static int getScreenHeight(Context context) {
        return contextOrApp(context).getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕真实高度（px，含状态栏和导航栏）
     */
    @SuppressWarnings("deprecation")
    public static int getWinRealScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics covers the whole display, including the system bar areas left out of the
        // resources' heightPixels.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        Context ctx = contextOrApp(context);
        // Looks up the platform dimen by name; 0 means it was not found.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 当前是否为竖屏
     */
    public static boolean isScreenPortrait(Context context) {
        return contextOrApp(context).getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
