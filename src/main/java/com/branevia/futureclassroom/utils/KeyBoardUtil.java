/*
 * Shows and hides the soft keyboard through InputMethodManager, and estimates whether it is open
 * from the window's visible frame.
 */
package com.branevia.futureclassroom.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示、隐藏
 */
public class KeyBoardUtil {

    /**
     * 隐藏当前焦点控件的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used instead; it belongs to
            // the same window, so the keyboard can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    /**
     * 隐藏指定控件的软键盘
     */
    public static void hideKeyboard(Activity activity, View view) {
        // Unlike the one-argument overload, this one needs a non-null activity.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 为当前焦点控件弹出软键盘
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Nothing happens when no view has focus.
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 软键盘是否正在显示：窗口可见区域底部比窗口高度少出五分之一以上时认为键盘已弹出
     */
    public static boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int screenHeight = decorView.getHeight();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: a 2000-px window whose visible frame ends at 1200 gives 800 > 400, so the
        // keyboard counts as shown; a 100-px gap alone does not.
        return screenHeight - rect.bottom > screenHeight / 5;
    }
}
