/*
 * Gates device-control actions behind confirmation dialogs, a per-view countdown lock and a
 * per-device push throttle, all held as state in this singleton. check runs the action at once
 * unless at least the timeout has passed since the last accepted operation, and then asks first.
 * operationPrompt attaches an OperationPromptRunnable to the TextView as a tag. That runnable
 * ticks once per second, disables the given view tree and shows a countdown, then restores the
 * text, colour and enabled state. checkAirConditionerPushState and updateAirConditionerPushState
 * share pushInfoList to hold back repeated pushes to a device until the last one is confirmed or
 * has gone stale.
 */
package com.branevia.futureclassroom.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.widget.DialogSettingLogout

object OperationPromptHelper {

    /**
     * Zero means nothing has run yet, so the first check never prompts.
     */
    private var lastOperatingTime = 0L
    /**
     * Ten minutes in milliseconds.
     */
    private var timeout = 10 * 60 * 1000

    data class PushInfo(
        var deviceID: Int,
        var pushinfo: String,
        var pushTime: Long,
        var isSendSucceed: Boolean = false
    )

    /**
     * Null until the first checkAirConditionerPushState call; entries are added only when no entry
     * has the same deviceID, so there is one entry per device.
     */
    var pushInfoList: MutableList<PushInfo>? = null

    /**
     * @param operate 点击时的动作
     * @param cancel 选择取消时的动作
     */
    fun check(context: Context, operate: () -> Unit) = check(context, operate, null)

    fun check(context: Context, operate: () -> Unit, cancel: (() -> Unit)?) {
        val currentTime = System.currentTimeMillis()

        // Example: last operation at 0 ms and this call at 600000 ms gives exactly the timeout, so
        // the dialog appears.
        if (lastOperatingTime != 0L && currentTime - lastOperatingTime >= timeout) {
            //进行弹窗提示
            DialogSettingLogout.Builder(context)
                .setText("你将对${GlobalData.currentClassroomName}设备进行控制")
                .setCancelStr("取消")
                .setConfirmStr("确定")
                .setOnCancelClickListener(object : DialogSettingLogout.OnCancelClickListener {
                    override fun onClick() {
                        // Cancelling leaves lastOperatingTime unchanged, so the next call prompts
                        // again.
                        cancel?.invoke()
                    }

                })
                .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                    override fun onClick() {
                        // Records the time of the check call, not the time the user confirmed.
                        lastOperatingTime = currentTime
                        operate()
                    }

                })
                .build()
                .show()
        } else {
            lastOperatingTime = currentTime
            operate()
        }
    }

    /**
     * A null promptContent runs operate immediately; cancelling the dialog simply skips operate.
     */
    fun promptConfirmation(context: Context, promptContent: String?, operate: () -> Unit) {
        if (promptContent == null) {
            operate()
        } else {
            //进行弹窗提示
            DialogSettingLogout.Builder(context)
                .setText(promptContent)
                .setCancelStr("取消")
                .setConfirmStr("确定")
                .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                    override fun onClick() {
                        operate()
                    }

                })
                .build()
                .show()
        }
    }

    fun operationPrompt(
        textView: TextView,
        view: View? = null,
        second: Int = 5,
        commonText: String? = null,
        commonTextColor: Int? = null,
        promptTextColor: Int = textView.resources.getColor(R.color.operation_prompt_text_color),
        finishAction: (() -> Unit)? = null
    ) {
        // Read before cancelOperationPrompt clears the tag, so a countdown restarted midway keeps
        // the original text and colour instead of capturing the prompt text as the value to
        // restore.
        val previous = textView.getTag(R.id.operation_prompt_runnable) as? OperationPromptRunnable
        cancelOperationPrompt(textView)
        val runnable = OperationPromptRunnable(textView, view)
        runnable.second = second
        runnable.commonText = commonText ?: previous?.commonText
        runnable.commonTextColor = commonTextColor ?: previous?.commonTextColor
        runnable.promptTextColor = promptTextColor
        runnable.finishAction = finishAction
        // The tag lets cancelOperationPrompt and later calls find the running countdown.
        textView.setTag(R.id.operation_prompt_runnable, runnable)
        textView.post(runnable)
    }

    fun cancelOperationPrompt(textView: TextView) {
        val tag = textView.getTag(R.id.operation_prompt_runnable)
        if (tag != null) {
            // A tag of any other type under this key throws here.
            val runnable = tag as OperationPromptRunnable
            // removeCallbacks only drops queued posts; the flag makes any run that still happens
            // return early.
            runnable.cancel = true
            textView.removeCallbacks(runnable)
            textView.setTag(R.id.operation_prompt_runnable, null)
        }
    }

    /**
     * Recurses through all descendants before setting the view itself; a null view does nothing.
     */
    fun setEnabled(enabled: Boolean, view: View? = null) {
        if (null == view) {
            return
        }
        if (view is ViewGroup) {
            val viewGroup = view
            for (i in 0 until viewGroup.childCount) {
                setEnabled(enabled, viewGroup.getChildAt(i))
            }
        }
        view.isEnabled = enabled
    }


    /**
     * Each run is one tick and reposts itself.
     */
    class OperationPromptRunnable(val textView: TextView, val view: View? = null) : Runnable {
        var cancel = false
        var second = 5
        var commonText: CharSequence? = null
        var commonTextColor: Int? = null
        var promptTextColor = textView.resources.getColor(R.color.operation_prompt_text_color)
        var finishAction: (() -> Unit)? = null
        var isFirstTime = true
        override fun run() {
            if (cancel) {
                return
            }
            // With second = 5, runs show 5, 4, 3, 2, 1 one second apart, and the sixth run sees 0
            // and restores, so the lock lasts about five seconds.
            if (second == 0) {
                textView.text = commonText
                textView.setTextColor(commonTextColor!!)
                setEnabled(true, view)
                finishAction?.invoke()
                textView.setTag(R.id.operation_prompt_runnable, null)
            } else {
                // Captured only while unset, so later ticks do not record the prompt text as the
                // text to restore.
                if (commonText == null) {
                    commonText = textView.text
                }
                if (commonTextColor == null) {
                    commonTextColor = textView.currentTextColor
                }
                // Disables the view tree once, on the first tick.
                if (isFirstTime) {
                    setEnabled(false, view)
                    isFirstTime = false
                }
                textView.text = "指令已发送，保障设备运转中，请勿操作（$second）"
                textView.setTextColor(promptTextColor)
                textView.postDelayed(this, 1000)
            }
            // Runs after the repost, so the next tick sees the decremented value.
            second--
        }
    }

    /**
     * Runs operate for an unseen device, or when the device's last push was confirmed or is more
     * than 2000 ms old; otherwise the push is dropped.
     */
    fun checkAirConditionerPushState(deviceID: Int, newPushInfo: String, operate: () -> Unit) {

        if (pushInfoList == null) {
            pushInfoList = arrayListOf()
            operate()
            pushInfoList?.add(PushInfo(deviceID, newPushInfo, System.currentTimeMillis(), false))
        } else {
            val pushInfo = pushInfoList?.firstOrNull { it.deviceID == deviceID }
            if (pushInfo != null) {
                if (pushInfo.isSendSucceed || System.currentTimeMillis() - pushInfo.pushTime > 2000) {
                    operate()
                    // Each new push starts unconfirmed until updateAirConditionerPushState matches
                    // its info.
                    pushInfo.isSendSucceed = false
                    pushInfo.pushinfo = newPushInfo
                    pushInfo.pushTime = System.currentTimeMillis()
                }
            } else {
                operate()
                pushInfoList?.add(PushInfo(deviceID, newPushInfo, System.currentTimeMillis(), false))
            }
        }
    }

    fun updateAirConditionerPushState(deviceID: Int, sendSucceedInfo: String) {
        val pushInfo = pushInfoList?.firstOrNull { it.deviceID == deviceID }
        if (pushInfo != null) {
            // A confirmation carrying info from an earlier push sets this to false.
            pushInfo.isSendSucceed = pushInfo.pushinfo == sendSucceedInfo
        }
    }
}
