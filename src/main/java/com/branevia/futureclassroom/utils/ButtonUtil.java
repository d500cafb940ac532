/*
 * Rejects a repeat click on the same button id within a given interval, keeping the last id and
 * time in static fields under a class-wide lock.
 */
package com.branevia.futureclassroom.utils;

import android.os.SystemClock;

/**
 * 防止按钮重复点击
 */
public class ButtonUtil {
    private static int lastButtonId = -1;
    private static long lastClickTime = 0;

    /**
     * 同一按钮在 interval 毫秒内再次点击时返回 true（视为重复点击）
     */
    public static synchronized boolean isFastDoubleClick(int buttonId, long interval) {
        long time = SystemClock.elapsedRealtime();
        long diff = time - lastClickTime;
        // A different id always passes and becomes the new last button; the lastClickTime > 0 test
        // lets the very first click through.
        if (lastButtonId == buttonId && lastClickTime > 0 && diff < interval) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
