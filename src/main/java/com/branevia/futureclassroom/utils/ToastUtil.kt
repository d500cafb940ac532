/*
 * Shows short or long toasts through the utilcode ToastUtils default maker, each centred on screen
 * with zero offset and drawn with a custom TextView instead of the system layout. Each public show
 * method picks the duration. One of two private builders turns a string resource id or a text into
 * that view, and both builders apply the same background, padding, text size and colour.
 */
package com.branevia.futureclassroom.utils

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.application.FutureCrApplication

/**
 * Description: 自己定制toast样式
 */

object ToastUtil {

    /**
     * 以 ToastUtil.getInstance().show(...) 形式调用时使用
     */
    @JvmStatic
    fun getInstance(): ToastUtil = this

    @JvmStatic
    fun show(resourceID: Int) {
        // setDurationIsLong(false) gives the short duration; the showLong variants pass true and
        // are otherwise the same.
        ToastUtils.getDefaultMaker()
                .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                .setDurationIsLong(false)
                .show(constructToastView(resourceID))
    }

    @JvmStatic
    fun show(text: String?) {
        ToastUtils.getDefaultMaker()
                .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                .setDurationIsLong(false)
                .show(constructToastView(text))
    }

    @JvmStatic
    fun showLong(resourceID: Int) {
        ToastUtils.getDefaultMaker()
                .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                .setDurationIsLong(true)
                .show(constructToastView(resourceID))

    }

    @JvmStatic
    fun showLong(text: String?) {
        ToastUtils.getDefaultMaker()
                .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                .setDurationIsLong(true)
                .show(constructToastView(text))
    }

    private fun constructToastView(resourceID: Int): View {
        // The view is built on the application context, so a toast can be shown without an
        // Activity. Padding is 15 dp left and right and 10 dp top and bottom, converted to pixels.
        val view = TextView(FutureCrApplication.app)
        view.setBackgroundResource(R.drawable.bg_toast_frame_shape)
        view.gravity = Gravity.CENTER
        view.alpha = 0.9f
        view.setPadding(ScreenUtil.dip2px(15f), ScreenUtil.dip2px(10f),
                ScreenUtil.dip2px(15f), ScreenUtil.dip2px(10f))
        view.textSize = 14f
        view.setTextColor(FutureCrApplication.app.resources.getColor(R.color.colorToastText))
        // The Int overload of setText looks the id up as a string resource.
        view.setText(resourceID)
        return view
    }

    private fun constructToastView(text: String?): View {
        val view = TextView(FutureCrApplication.app)
        view.setBackgroundResource(R.drawable.bg_toast_frame_shape)
        view.gravity = Gravity.CENTER
        view.alpha = 0.9f
        view.setPadding(ScreenUtil.dip2px(15f), ScreenUtil.dip2px(10f),
                ScreenUtil.dip2px(15f), ScreenUtil.dip2px(10f))
        view.textSize = 14f
        view.setTextColor(FutureCrApplication.app.resources.getColor(R.color.colorToastText))
        // A null text gives an empty toast instead of the text "null".
        view.text = text ?: ""
        return view
    }


}
