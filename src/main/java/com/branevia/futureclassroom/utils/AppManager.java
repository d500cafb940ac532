/*
 * Tracks open activities in a static stack. Callers add and remove them, and finishAllActivity
 * finishes each one still running and empties the stack.
 */
package com.branevia.futureclassroom.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 记录所有未销毁的 Activity，用于退出登录时一次性关闭
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();

    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有 Activity
     */
    public void finishAllActivity() {
        // Iterating over a copy keeps the loop valid even if removeActivity runs while it is
        // going.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so entries are gone before the activities have actually finished.
        activityStack.clear();
    }
}
