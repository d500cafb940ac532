/*
 * Returns the current wall-clock time in milliseconds since the epoch.
 */
package com.branevia.futureclassroom.utils;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * @return 当前时间戳（毫秒）
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }
}
