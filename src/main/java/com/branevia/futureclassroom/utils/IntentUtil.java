/*
 * Starts activities with no extras, with a Bundle, or with a serializable list. Each method builds
 * an explicit Intent for the target class and calls startActivity on the given context. Extras go
 * under either a fixed key or one the caller supplies.
 */
package com.branevia.futureclassroom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * @desc: Activity 跳转封装
 */

public class IntentUtil {

    /**
     *  不带参数页面跳转
     */
    public static void jump(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        // The context should be an Activity; starting from any other context needs
        // FLAG_ACTIVITY_NEW_TASK, which none of these methods set.
        context.startActivity(intent);
    }

    /**
     *  带bundle参数页面跳转
     */
    public static void jumpWithBundle(Context context, Class cls, Bundle bundle){
        Intent intent = new Intent(context, cls);
        // The key is fixed, so the receiver must read it with getBundleExtra("bundle").
        intent.putExtra("bundle",bundle);
        context.startActivity(intent);
    }

    /**
     *  传递集合
     */
    public static <T>void jumpWithList(Context context, Class cls , String listTag, List<T> list){
        Intent intent = new Intent(context,cls);
        // The cast needs a Serializable list such as ArrayList, otherwise ClassCastException; its
        // elements must be serializable too. The receiver reads it back under listTag with
        // getSerializableExtra.
        intent.putExtra(listTag, (Serializable) list);
        context.startActivity(intent);
    }


    /**
     *  有返回的页面跳转
     */
    public static void jumpForResult(Context context, Class cls,int requestCode) {
        //开启带返回的页面跳转
        Intent intent = new Intent(context, cls);
        ((Activity)context).startActivityForResult(intent, requestCode);

    }
}
