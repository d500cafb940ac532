/*
 * Runs an intercom talk session against the terminal chosen in the host activity, tracking it
 * through speakStatus: 0 idle, 1 waiting for the server, 2 speaking. A click sends a broadcast
 * request through IpWebSocketTool with a fresh task id. The EventBus reply, handled on the main
 * thread, then either starts RadioCallHelper audio and the elapsed-time ticker or returns to idle.
 * A second click, a task_stop event matching the current task id, or onDestroy ends the session.
 * While a session is not idle, tab switching in the activity waits behind a confirmation dialog,
 * and the fragment must sit in CreatBroadcastTaskActivity3_5 because it casts its activity to that
 * type.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.CacheDiskUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.CreatBroadcastTaskActivity3_5
import com.branevia.futureclassroom.mvpmodule.permission.PermissionHelper
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.RadioCallHelper
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.DialogSettingLogout
import kotlinx.android.synthetic.main.fragment_speak_broadcast.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

/**
 * description :对讲
 */
class SpeakBroadcastFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_speak_broadcast, container, false)


    /**
     * Audio is released only in state 2, because RadioCallHelper is started only where speakingUI
     * is entered.
     */
    override fun onDestroy() {
        super.onDestroy()
        speakTimer?.cancel()
        if (speakStatus == 2) RadioCallHelper.getInstance()?.stopAndRelease()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus rejects registering the same subscriber twice, and onActivityCreated can run
        // again for this instance, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    fun init() {
        // The start button stays disabled and dimmed until the activity's terminal text is
        // non-empty; the watcher below re-enables it.
        tv_start.isEnabled = false
        tv_start.alpha = 0.6f
        defaultSpeakUI()
        (activity as CreatBroadcastTaskActivity3_5).tvChooseTerminal.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text enables the button, and clearing the text disables it and
                // dims it back to 0.6 alpha.
                tv_start.isEnabled = !s.isNullOrEmpty()
                tv_start.alpha = if (tv_start.isEnabled) 1f else 0.6f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        tv_start.setOnClickListener(this)
        // 对讲进行中切换标签时先确认结束对讲，返回true表示拦截切换
        val tabClickListener: (() -> Unit) -> Boolean = {
            if (speakStatus != 0) {
                // The dialog is rebuilt whenever it is not showing, so it captures the current
                // switch action.
                if (exitDialog?.isShowing != true) {
                    exitDialog = DialogSettingLogout.Builder(
                        context
                    )
                        .setText(getString(R.string.you_will_end_the_shouting))
                        .setCancelStr(getString(R.string.resource_cancel))
                        .setConfirmStr(getString(R.string.console_text_become_manager_confirm))
                        .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                            // Confirming clicks the start button first, which in state 2 stops the
                            // task and audio, and then runs the captured tab switch; in state 1
                            // that click returns early, so only the switch runs.
                            override fun onClick() {
                                tv_start.performClick()
                                it()
                            }
                        })
                        .build()
                }
                if (!exitDialog!!.isShowing) {
                    exitDialog!!.show()
                }
                // Returning true tells the activity the switch was taken over; the switch action
                // is invoked here only from the dialog's confirm.
                true
            } else {
                // Idle: returning false lets the activity switch tabs itself.
                false
            }
        }
        (activity as CreatBroadcastTaskActivity3_5).setTabClickListener(tabClickListener)
    }

    /**
     * Kept as a field so repeated tab clicks while it is showing reuse one dialog instead of
     * stacking new ones.
     */
    var exitDialog: DialogSettingLogout? = null

    override fun onClick(v: View?) {
        // If the RECORD_AUDIO check fails the click ends here; onActivityResult replays it after
        // the permission flow returns.
        if (!PermissionHelper.isHasPermissions(
                this, arrayOf(
                    Manifest.permission.RECORD_AUDIO
                )
            )
        ) {
            return
        }
        //点击进行中按钮
        if (speakStatus == 2) {
            // Resetting first sets speakStatus to 0, so a later task_stop for the same taskId only
            // repeats the idle reset and release.
            defaultSpeakUI()
            //停止任务
            IpWebSocketTool.stopBroadcastTask(taskId!!)
            RadioCallHelper.getInstance()?.stopAndRelease()
            return
        }
        // While a request is pending, further clicks are ignored, so no second task id is
        // generated.
        if (speakStatus == 1) {
            return
        }
        val activity = (activity as CreatBroadcastTaskActivity3_5)
        val taskName = activity.taskName
        val terminal = activity.terminal
        // Task name is checked before terminal; each failure shows a toast and leaves the state
        // idle.
        if (taskName.isEmpty()) {
            ToastUtil.show("请输入任务名称")
            return
        }
        if (terminal == null) {
            ToastUtil.show("请选择终端")
            return
        }
        // A terminal with status 2 needs a dialog confirmation before the request is sent; any
        // other status requests straight away.
        if (terminal.status == 2) {
            DialogSettingLogout.Builder(
                context
            )
                .setText(getString(R.string.terminal_is_performing))
                .setCancelStr(getString(R.string.resource_cancel))
                .setConfirmStr(getString(R.string.resource_sure))
                .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                    override fun onClick() {
                        requestBroadcast(taskName, terminal)
                    }
                })
                .build()
                .show()
        } else {
            requestBroadcast(taskName, terminal)
        }
    }

    /**
     * Created per request; task_stop events are compared with it so stops for other tasks are
     * ignored, and it is sent when stopping from this side.
     */
    private var taskId: String? = null

    private fun requestBroadcast(taskName: String, terminal: BroadcastWSResponse.EndPointsArray) {
        // State becomes 1 before sending, so on the non-is88Ip path a reply is accepted only after
        // this point.
        speakLoadingUI()
        //生成一个随机的UUID
        taskId = UUID.randomUUID().toString()
        // Both calls send the task id, name and terminal id, but take name and id in opposite
        // order; the audio address is the cached uuid string on the is88Ip path and the device IP
        // otherwise, each followed by a colon and LOCAL_AUDIO_PCM_PORT_UDP.
        if (GlobalData.BroadcastInfo.is88Ip) {
            IpWebSocketTool.createAudioBroadcastTask(taskName,
                taskId!!,
                CacheDiskUtils.getInstance().getString("uuid") + ":${RadioCallHelper.LOCAL_AUDIO_PCM_PORT_UDP}",
                terminal.endpointID.toString())
        } else {
            IpWebSocketTool.requestBroadcast(
                taskId!!,
                taskName,
                AppUtil.getIPAddress(true) + ":${RadioCallHelper.LOCAL_AUDIO_PCM_PORT_UDP}",
                terminal.endpointID.toString()
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_CANCELED return for the permission request code replays the click, and the
        // permission check in onClick decides again whether to go on.
        if (requestCode == PermissionHelper.REQUEST_PERMISSION && resultCode == Activity.RESULT_CANCELED) {
            //权限申请返回后再次点击
            tv_start.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskIdDetail(event: BroadcastWSResponse) {
        if (GlobalData.BroadcastInfo.is88Ip) {
            // On this path a reply is matched by action code and task type rather than by
            // speakStatus, so it is handled even when no request is pending.
            if (Config.RequestCode.BROADCAST_REQUEST == event.actioncode && event.data?.taskType == Config.Tag.TASK_TYPE_BROADCAST) {
                // 请求广播反馈
                if (event.result == 200) {
                    // Success enters state 2 and starts audio toward the configured broadcast
                    // server IP; failure shows the server message and returns to idle.
                    speakingUI()
                    RadioCallHelper.getInstance()?.start(GlobalData.BroadcastInfo.connect_server_broadcast_ip)
                } else {
                    ToastUtil.show(event.return_message)
                    defaultSpeakUI()
                }
            } else if ("task_stop" == event.data?.eventID && event.data?.taskID == taskId) {
                // Stop events are matched only on the stored taskId, so they apply in any state,
                // including while still waiting for the reply.
                defaultSpeakUI()
                RadioCallHelper.getInstance()?.stopAndRelease()
            }
        } else {
            // On this path, any BROADCAST_REQUEST reply while a request is pending is taken as the answer.
            if (Config.RequestCode.BROADCAST_REQUEST == event.actioncode && speakStatus == 1) {
                // 请求广播反馈
                if (event.result == 200) {
                    speakingUI()
                    RadioCallHelper.getInstance()?.start(GlobalData.BroadcastInfo.connect_server_broadcast_ip)
                } else {
                    ToastUtil.show(event.return_message)
                    defaultSpeakUI()
                }
            } else if ("task_stop" == event.data?.eventID && event.data?.taskID == taskId) {
                defaultSpeakUI()
                RadioCallHelper.getInstance()?.stopAndRelease()
            }
        }
    }

    /**
     * Null whenever no session is speaking; defaultSpeakUI cancels and clears it.
     */
    var speakTimer: CountDownTimer? = null
    /**
     * Seconds elapsed in the current session, reset to 0 in speakingUI.
     */
    var speakingTime = 0
    /**
     * Written only by the three UI methods below.
     */
    private var speakStatus = 0

    /**
     * Returns to idle from any state: stops a running loading animation before swapping the
     * background, hides the time and drops the ticker.
     */
    private fun defaultSpeakUI() {
        speakStatus = 0
        tv_time.visibility = View.GONE
        tv_start.setText(R.string.start_speaking)
        if (tv_start.background is AnimationDrawable) {
            (tv_start.background as AnimationDrawable).stop()
        }
        tv_start.setBackgroundResource(R.drawable.bg_start_speaking_btn)
        speakTimer?.cancel()
        speakTimer = null
    }

    private fun speakLoadingUI() {
        speakStatus = 1
        tv_start.text = null
        // The loading drawable must be an AnimationDrawable, because the background is cast and
        // started without a type check.
        tv_start.setBackgroundResource(R.drawable.bg_speaking_loading_btn)
        (tv_start.background as AnimationDrawable).start()
    }

    private fun speakingUI() {
        // Stops the loading animation, shows the finish label and the time view at its initial
        // text, and restarts the count at 0.
        speakStatus = 2
        if (tv_start.background is AnimationDrawable) {
            (tv_start.background as AnimationDrawable).stop()
        }
        tv_start.setBackgroundResource(R.drawable.bg_start_speaking_btn)
        tv_start.setText(R.string.finish_speaking)
        tv_start.setBackgroundResource(R.drawable.bg_finish_speaking_btn)
        tv_time.visibility = View.VISIBLE
        tv_time.setText(R.string.speak_time_init)
        speakingTime = 0
        // Long.MAX_VALUE never runs out in practice, so this acts as an endless 1-second ticker.
        // It stops when defaultSpeakUI cancels it or a new one replaces it.
        speakTimer?.cancel()
        speakTimer = object : CountDownTimer(Long.MAX_VALUE, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The counter is incremented before formatting, so successive ticks show 1, 2, 3
                // seconds through StringUtil.getLiveBroadcastTime.
                tv_time.text = StringUtil.getLiveBroadcastTime(++speakingTime)
            }

            override fun onFinish() {
            }
        }
        speakTimer!!.start()
    }
}
