/*
 * Keeps app-wide integer settings in one private SharedPreferences file, reached through a lazily
 * created singleton bound to the application context.
 */
package com.branevia.futureclassroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.branevia.futureclassroom.application.FutureCrApplication;

/**
 * APP 设置缓存（例如夜间模式），与登录数据分开保存
 */
public class AppDataCache {

    private static final String SP_NAME = "app_data_cache";

    private static AppDataCache instance;

    private final SharedPreferences sp;

    private AppDataCache(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppDataCache getInstance() {
        if (instance == null) {
            // The application context is used, so the singleton holds no activity.
            instance = new AppDataCache(FutureCrApplication.Companion.getApplication());
        }
        return instance;
    }

    public void putInt(String key, int value) {
        // apply saves to disk in the background, while reads in the same process see the new value
        // at once.
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 没有保存过时返回 0
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }
}
