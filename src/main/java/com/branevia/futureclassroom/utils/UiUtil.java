/*
 * View helpers: one puts a drawable resource on one chosen side of a TextView, the other picks
 * which ExceptionLayout state, message and image to show for an error type. Day or night images
 * are chosen from SettingActivity's night mode value, where 0 means day and any other value picks
 * the night image.
 */
package com.branevia.futureclassroom.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity;
import com.branevia.futureclassroom.widget.ExceptionLayout;

public class UiUtil {

    /**
     * 为TextView设置文字图标
     * @param position  左上右下
     */
    public static void setTextViewDrawable(Context context,int position,TextView tv,int resId){
        // setCompoundDrawables draws using the drawable's existing bounds, which is why they are
        // set to its minimum size first. A resource that resolves to null leaves the TextView
        // unchanged.
        Drawable home_bg = ContextCompat.getDrawable(context, resId);
        //设置drawable区域
        if (home_bg != null) {
            home_bg.setBounds(0, 0, home_bg.getMinimumWidth(), home_bg.getMinimumHeight());
            switch (position){
                case 0:
                    tv.setCompoundDrawables(home_bg, null, null, null);//left
                    break;
                case 1:
                    tv.setCompoundDrawables( null,home_bg, null, null);//top
                    break;
                case 2:
                    tv.setCompoundDrawables(null, null, home_bg, null);//right
                    break;
                case 3:
                    tv.setCompoundDrawables(null, null, null, home_bg);//bottom
                    break;
                default:
                    // Any position other than 0-3 removes all four compound drawables.
                    tv.setCompoundDrawables(null, null, null, null);
            }

        }
    }

    /**
     * ExceptionLayout工具
     * @param emptyType 传给ExceptionLayout.showContentOrEmpty的类型
     * @param message 提示信息
     * @param exceptionType 类型（0，空数据，1，连接失败，2，无搜索结果，3，无网络）
     */
    public static void setException(Context context, ExceptionLayout layout, int emptyType, String message, int exceptionType){
        // Type 1 uses the same image in both modes, type 3 ignores message and shows the
        // net_network_exception string, only types 0 and 2 pass emptyType on, and any other type
        // changes nothing.
        switch (exceptionType){
            case 0:
                if (SettingActivity.Companion.getNIGHT_MODE() == 0) {
                    layout.showContentOrEmpty(emptyType, message, R.mipmap.ziyuan_image_zanwu_defalut);
                } else {
                    layout.showContentOrEmpty(emptyType, message, R.mipmap.ziyuan_image_zanwu_defalut_night);
                }
                break;
            case 1:
                layout.showNoConnect(message, R.mipmap.ziyuan_image_lfuwushibai_defalut);

                break;
            case 2:
                if (SettingActivity.Companion.getNIGHT_MODE() == 0) {
                    layout.showContentOrEmpty(emptyType, message, R.mipmap.ziyuan_image_wusousuo_defalut);
                } else {
                    layout.showContentOrEmpty(emptyType, message, R.mipmap.ziyuan_image_wusousuo_defalut_night);
                }
                break;
            case 3:
                if (SettingActivity.Companion.getNIGHT_MODE() == 0) {
                    layout.showNoNet(context.getString(R.string.net_network_exception), R.mipmap.ziyuan_image_luoshibai_defalut);
                } else {
                    layout.showNoNet(context.getString(R.string.net_network_exception), R.mipmap.ziyuan_image_luoshibai_defalut_night);
                }
                break;
        }
    }
}
