/*
 * Shows a classroom's live monitoring video and lets the user start or stop an IP-broadcast voice
 * call into that classroom. Starting a call is a chain: a button tap checks microphone permission
 * and resolves the classroom's terminal ids. The websocket server is then asked for its terminal
 * list, and onTaskIdDetail picks a free online terminal, creates a task under a fresh taskId and,
 * on a 200 reply, switches to the speaking UI and starts audio through RadioCallHelper.
 * speakStatus (0 idle, 1 connecting, 2 speaking) is the shared state that the click handlers,
 * orientation changes and the back and finish paths read. The player is built from the static
 * availableClassMonitorList, which must be filled before this screen starts and is emptied when it
 * is destroyed.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.DeviceUtils
import com.bumptech.glide.Glide
import com.dou361.ijkplayer.listener.OnPlayerBackListener
import com.dou361.ijkplayer.widget.PlayerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.mvpmodule.permission.PermissionHelper
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.RadioCallHelper
import com.branevia.futureclassroom.widget.DialogSettingLogout

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClassMonitoringActivity : BaseActivity<MinePresenter>() {
    /**
     * Seconds elapsed in the current call; reset to 0 and incremented once per timer tick in
     * speakingUI.
     */
    var speakingTime = 0
    /**
     * Set to a new UUID for each task request; a task_stop event only resets this screen when its
     * taskID equals this value.
     */
    private var taskId: String? = null //广播任务id

    // 喊话状态: 0 未喊话, 1 连接中, 2 喊话中
    private var speakStatus = 0

    /**
     * Ticking timer for the call-duration label; defaultSpeakUI cancels it and sets it to null.
     */
    var speakTimer: CountDownTimer? = null
    private var player: PlayerView? = null
    /**
     * Bottom sheet listing the monitors; a choice made there arrives as a LiveBroadcastListBean
     * event handled in onEventMainThread, which then dismisses it.
     */
    private val mbottomMenuFragment = SelectClassMonitorFragment()

    companion object {
        // Static list shared with other screens; initClassMonitor plays its first entry, and
        // onDestroy empties and clears it.
        var availableClassMonitorList: ArrayList<LiveBroadcastListBean>? = null
    }

    /**
     * 当前教室的IP广播终端id（3.5 以下服务器每次喊话前按 currentClassroomID 从可控终端列表取）
     */
    private var roomBroadcast: List<Int> = emptyList()

    override fun getLayoutId(): Int {
        return R.layout.activity_class_monitor
    }

    override fun createPresent(): MinePresenter {
        TODO("Not yet implemented")
    }

    /**
     * Setup order matters: the player must exist (initClassMonitor) before onConfigurationChanged
     * runs, because the speak UI methods read player!!.isScreenLandscape.
     */
    override fun init() {
        //防止息屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //注册EventBus
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.ll_progress_content).visibility = View.GONE //隐藏加载风火轮
        initClassMonitor()
        // Called by hand so the speak controls match the starting orientation before any real
        // configuration change happens.
        onConfigurationChanged(resources.configuration)

        // On one specific manufacturer/model pair the screen is locked to landscape and the
        // full-screen toggle is hidden, so the user cannot switch orientation.
        if (DeviceUtils.getManufacturer() == "VHD" && DeviceUtils.getModel() == "CM800") {
            //VHD CM800 设备强制横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE //强制横屏
            player?.getFullScreenView()?.visibility = View.INVISIBLE
        }

        // The selection sheet opens only when there is at least one monitor to choose from.
        findViewById<ImageView>(R.id.app_video_menu_monitor).setOnClickListener {
            if (!availableClassMonitorList.isNullOrEmpty()) {
                mbottomMenuFragment.setData(availableClassMonitorList!!)
                mbottomMenuFragment.show(supportFragmentManager, "")
            }
        }

        // All three buttons share the same toggle: idle starts a request, speaking stops at once
        // with no dialog, and taps while connecting (status 1) are ignored.
        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            if (speakStatus == 0) {
                requestBroadcast()
            } else if (speakStatus == 2) {
                stopSpeak(false)
            }
        }
        findViewById<TextView>(R.id.tv_start_horizontal).setOnClickListener {
            if (speakStatus == 0) {
                requestBroadcast()
            } else if (speakStatus == 2) {
                stopSpeak(false)
            }
        }

        findViewById<TextView>(R.id.tv_finish_horizontal).setOnClickListener {
            if (speakStatus == 0) {
                requestBroadcast()
            } else if (speakStatus == 2) {
                stopSpeak(false)
            }
        }
    }

    /**
     * With isShowDialog false the call ends at once; otherwise the same steps run only after the
     * user confirms, and then confirm runs. defaultSpeakUI runs before confirm, so speakStatus is
     * already 0 when confirm calls finish() and the finish override does not open a second dialog.
     */
    private fun stopSpeak(isShowDialog: Boolean = true, confirm: (() -> Unit)? = null) {
        if (!isShowDialog) {
            defaultSpeakUI()
            IpWebSocketTool.stopBroadcastTask(taskId!!)
            RadioCallHelper.getInstance()?.stopAndRelease()
        } else {
            DialogSettingLogout.Builder(this).setText(getString(R.string.you_will_end_the_shouting))
                .setCancelStr(getString(R.string.resource_cancel))
                .setConfirmStr(getString(R.string.console_text_become_manager_confirm))
                .setOnOkClickListener {
                    defaultSpeakUI()
                    IpWebSocketTool.stopBroadcastTask(taskId!!)
                    RadioCallHelper.getInstance()?.stopAndRelease()
                    confirm?.invoke()
                }.build().show()
        }
    }


    /**
     * Re-applies the UI for the current state after an orientation change; speaking uses
     * speakingUI(false) so the running timer and its count are kept.
     */
    private fun initSpeakUI() {
        when (speakStatus) {
            2 -> {
                speakingUI(false)
            }
            1 -> {
                speakLoadingUI()
            }
            0 -> {
                defaultSpeakUI()
            }
        }
    }

    /**
     * Entry point of the start chain; without RECORD_AUDIO it returns silently and the state stays
     * idle.
     */
    private fun requestBroadcast() {
        if (!PermissionHelper.isHasPermissions(
                this, arrayOf(Manifest.permission.RECORD_AUDIO)
            )
        ) {
            //缺少录音权限
            return
        }

        // When a current classroom object is known, its broadcast id list is used directly;
        // otherwise the terminal list is fetched and matched by currentClassroomID.
        val room = GlobalData.currentClassroom
        if (room != null) {
            startBroadcast(room.broadcast!!)
            return
        }
        Retrofit.API.getTerminalArray().compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<List<GetTerminalArray>>() {
                override fun onSuccess(result: List<GetTerminalArray>) {
                    // Yields zero or one id: with no matching classroom, or a null IPdevice_id,
                    // the list is empty and startBroadcast shows the missing-terminal toast.
                    startBroadcast(listOfNotNull(result.firstOrNull { it.id == GlobalData.currentClassroomID }?.IPdevice_id))
                }
            })
    }

    /**
     * Stores the ids for the later filter in onTaskIdDetail. An empty list or a lost IP-server
     * connection stops here while the state is still idle.
     */
    private fun startBroadcast(broadcast: List<Int>) {
        roomBroadcast = broadcast
        if (roomBroadcast.isEmpty()) {
            ToastUtil.show("缺少可执行终端")
            return
        }
        if (!GlobalAppBean.isIpConnect) {
            ToastUtil.show("IP广播服务器连接失败")
            return
        }
        // 注: 在 BROADCAST_SERVER_TERMINAL 的消息回调中发起广播任务
        IpWebSocketTool.getServerTerminal()

        // The state becomes connecting now; the server's terminal reply moves it on to speaking or
        // back to idle.
        speakLoadingUI()
    }

    /**
     * 默认UI
     * */
    private fun defaultSpeakUI() {
        // Resets state to idle, restores the start label and static background, hides the timer
        // and stops and drops it.
        speakStatus = 0
        findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        findViewById<TextView>(R.id.tv_start).setText(R.string.start_speaking)
        // The background may be a static drawable or the loading animation, so it is only stopped
        // when it is an AnimationDrawable.
        if (findViewById<TextView>(R.id.tv_start).background is AnimationDrawable) {
            (findViewById<TextView>(R.id.tv_start).background as AnimationDrawable).stop()
        }
        findViewById<TextView>(R.id.tv_start)
            .setBackgroundResource(R.drawable.bg_start_speaking_btn)

        if (findViewById<TextView>(R.id.tv_finish_horizontal).background is AnimationDrawable) {
            (findViewById<TextView>(R.id.tv_finish_horizontal).background as AnimationDrawable).stop()
        }

        // In landscape only the floating start button is shown; in portrait the speak panel and
        // monitor menu are shown and both floating buttons are hidden.
        if (player!!.isScreenLandscape) {
            // 横屏
            findViewById<TextView>(R.id.tv_start_horizontal).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_finish_horizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.app_video_menu_monitor).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clSpeak).visibility = View.GONE
        } else {
            // 竖屏
            findViewById<TextView>(R.id.tv_start_horizontal).visibility = View.GONE
            findViewById<TextView>(R.id.tv_finish_horizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.app_video_menu_monitor).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clSpeak).visibility = View.VISIBLE
        }

        speakTimer?.cancel()
        speakTimer = null
    }

    /**
     * 喊话连接中UI
     * */
    private fun speakLoadingUI() {
        // Marks the state as connecting; the click handlers ignore taps while in this state.
        speakStatus = 1
        // The label is cleared so only the loading animation shows; the cast below assumes
        // bg_speaking_loading_btn inflates to an AnimationDrawable.
        findViewById<TextView>(R.id.tv_start).setText(null)
        findViewById<TextView>(R.id.tv_start)
            .setBackgroundResource(R.drawable.bg_speaking_loading_btn)
        (findViewById<TextView>(R.id.tv_start).background as AnimationDrawable).start()

        findViewById<TextView>(R.id.tv_finish_horizontal).setText(null)
        findViewById<TextView>(R.id.tv_finish_horizontal)
            .setBackgroundResource(R.drawable.bg_speaking_loading_btn)
        (findViewById<TextView>(R.id.tv_finish_horizontal).background as AnimationDrawable).start()

        // Same as the idle layout, except that in landscape the finish button (now animating) is
        // shown in place of the start button.
        if (player!!.isScreenLandscape) {
            // 横屏
            findViewById<TextView>(R.id.tv_start_horizontal).visibility = View.GONE
            findViewById<TextView>(R.id.tv_finish_horizontal).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.app_video_menu_monitor).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clSpeak).visibility = View.GONE
        } else {
            // 竖屏
            findViewById<TextView>(R.id.tv_start_horizontal).visibility = View.GONE
            findViewById<TextView>(R.id.tv_finish_horizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.app_video_menu_monitor).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clSpeak).visibility = View.VISIBLE
        }
    }

    /**
     * 喊话中UI
     * */
    private fun speakingUI(isStartTimer: Boolean) {
        // Marks the state as speaking, stops any loading animation, and turns both buttons into
        // finish buttons.
        speakStatus = 2

        if (findViewById<TextView>(R.id.tv_start).background is AnimationDrawable) {
            (findViewById<TextView>(R.id.tv_start).background as AnimationDrawable).stop()
        }
        findViewById<TextView>(R.id.tv_start)
            .setBackgroundResource(R.drawable.bg_start_speaking_btn)

        if (findViewById<TextView>(R.id.tv_finish_horizontal).background is AnimationDrawable) {
            (findViewById<TextView>(R.id.tv_finish_horizontal).background as AnimationDrawable).stop()
        }

        findViewById<TextView>(R.id.tv_start).setText(R.string.finish_speaking)
        findViewById<TextView>(R.id.tv_start)
            .setBackgroundResource(R.drawable.bg_finish_speaking_btn)

        findViewById<TextView>(R.id.tv_finish_horizontal).setText(R.string.finish_speaking)
        findViewById<TextView>(R.id.tv_finish_horizontal)
            .setBackgroundResource(R.drawable.bg_finish_speaking_btn)

        if (player!!.isScreenLandscape) {
            // 横屏
            findViewById<TextView>(R.id.tv_start_horizontal).visibility = View.GONE
            findViewById<TextView>(R.id.tv_finish_horizontal).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.app_video_menu_monitor).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clSpeak).visibility = View.GONE
        } else {
            // 竖屏
            findViewById<TextView>(R.id.tv_start_horizontal).visibility = View.GONE
            findViewById<TextView>(R.id.tv_finish_horizontal).visibility = View.GONE
            findViewById<ImageView>(R.id.app_video_menu_monitor).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clSpeak).visibility = View.VISIBLE
        }

        // Only a fresh call starts the timer; a re-layout after rotation passes false so the count
        // continues.
        if (isStartTimer) {
            //喊话界面计时功能
            findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_time).setText(R.string.speak_time_init)
            speakingTime = 0
            speakTimer?.cancel()
            // Long.MAX_VALUE keeps the timer from ending in practice, so onFinish is empty. Each
            // tick, about once a second, increments speakingTime and formats it; after three ticks
            // speakingTime is 3.
            speakTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.tv_time).setText(
                        StringUtil.getLiveBroadcastTime(
                            ++speakingTime
                        )
                    )
                }

                override fun onFinish() {}
            }
            speakTimer!!.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the permission screen comes back cancelled, a tap on the start button is simulated,
        // which runs requestBroadcast again and rechecks the permission.
        if (requestCode == PermissionHelper.REQUEST_PERMISSION && resultCode == RESULT_CANCELED) {
            findViewById<TextView>(R.id.tv_start).performClick()
        }
    }

    /**
     * Receives websocket replies on the main thread; the action code selects one of three steps:
     * choose a terminal, handle the task reply, or handle a stop event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskIdDetail(event: BroadcastWSResponse) {
        // Keeps endpoints that are not offline (status 0) and belong to this room. Example:
        // endpoints {5 status 0, 7 status 2, 9 status 1} with roomBroadcast [5, 7] give rList [7];
        // the busy filter then leaves nothing, and the busy toast is shown.
        if (Config.RequestCode.BROADCAST_SERVER_TERMINAL == event.actioncode) {
            // 1. 过滤出当前教室在线终端
            val rList: List<BroadcastWSResponse.EndPointsArray>? = event
                .data?.endPointsArray
                ?.filter { it.status != 0 && roomBroadcast.contains(it.endpointID) }
            Log.e("tom 教室终端", rList?.firstOrNull()?.endpointID.toString())
            if (rList.isNullOrEmpty()) {
                ToastUtil.show("广播终端离线中")
                defaultSpeakUI()
                return
            }
            // 2. 过滤出在线中的可用广播终端 (状态 2 为忙碌)
            val avaList: List<BroadcastWSResponse.EndPointsArray>? = rList.filter {
                it.status != 2
            }
            if (avaList.isNullOrEmpty()) {
                ToastUtil.show("当前教室存在广播任务，请稍后再试")
                defaultSpeakUI()
                return
            }
            // A new id for every attempt, so stop events from earlier tasks no longer match.
            taskId = UUID.randomUUID().toString()
            // 取第一个可用的终端
            if (GlobalData.BroadcastInfo.is88Ip) {
                IpWebSocketTool.createAudioBroadcastTask(
                    "教室广播喊话", // eventName
                    taskId!!,
                    "${CacheDiskUtils.getInstance().getString("uuid")}:${RadioCallHelper.LOCAL_AUDIO_PCM_PORT_UDP}",
                    avaList[0].endpointID.toString()
                )
            } else {
                IpWebSocketTool.requestBroadcast(
                    taskId!!,
                    "",
                    AppUtil.getIPAddress(true) + ":${RadioCallHelper.LOCAL_AUDIO_PCM_PORT_UDP}",
                    avaList[0].endpointID.toString()
                )
            }
        } else if (Config.RequestCode.BROADCAST_REQUEST == event.actioncode) {
            // With is88Ip set, only replies for broadcast-type tasks are handled. Otherwise a
            // reply counts only while the state is connecting, so a late reply after the user went
            // idle is ignored.
            if (GlobalData.BroadcastInfo.is88Ip) {
                if (event.data?.taskType == Config.Tag.TASK_TYPE_BROADCAST) {//喊话广播任务
                    if (event.result == 200) {
                        speakingUI(true)
                        RadioCallHelper.getInstance()?.start(GlobalData.BroadcastInfo.connect_server_broadcast_ip)
                    } else {
                        ToastUtil.show(event.return_message)
                        defaultSpeakUI()
                    }
                }
            } else if (speakStatus == 1) {
                if (event.result == 200) {
                    speakingUI(true)
                    RadioCallHelper.getInstance()?.start(GlobalData.BroadcastInfo.connect_server_broadcast_ip)
                } else {
                    ToastUtil.show(event.return_message)
                    defaultSpeakUI()
                }
            }
        } else {
            // task_stop
            if ("task_stop" == event.data?.eventID) {
                if (event.data?.taskID == taskId) {
                    // 喊话停止
                    defaultSpeakUI()
                    RadioCallHelper.getInstance()?.stopAndRelease()
                }
            }
        }
    }

    /**
     * 初始化监控播放
     * */
    private fun initClassMonitor() {
        // With no monitors the player stays null and nothing plays.
        if (availableClassMonitorList.isNullOrEmpty()) {
            return
        }
        val select = availableClassMonitorList!![0]
        player =
            PlayerView(this, window?.decorView, 2).setTitle(select.name)
                .setProcessDurationOrientation(1)
                .setScaleType(2).hideRotation(true)
                .hideSteam(true)
                .forbidTouch(false)
                .hideCenterPlayer(false)
                .hideMenu(true)
                .showThumbnail { ivThumbnail ->
                    val url = "http://${GlobalData.CURRENT_LOGIN_SERVER_IP}"
                    Glide.with(this).load(url + select.picture)
                        .into(ivThumbnail)
                }
                .setPlaySource(select.play_url)
                .setPlayerBackListener(object : OnPlayerBackListener {
                    // In portrait, back closes the screen. In landscape it leaves full screen,
                    // except on the locked-landscape device, where it closes the screen.
                    override fun onPlayerBack() {
                        if (player!!.isScreenLandscape) {
                            // 横屏 back
                            if (DeviceUtils.getManufacturer() == "VHD" && DeviceUtils.getModel() == "CM800") {
                                finish()
                            } else {
                                player?.toggleFullScreen()
                            }
                        } else {
                            finish()
                        }
                    }
                }).startPlay()
        logE("监控", "1---${select.play_url}")
    }

    /**
     * Switches to the chosen monitor: the old player is destroyed before the new one is built.
     * Nothing is rebuilt if no player exists, but the sheet is always dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: LiveBroadcastListBean) {
        //这里有新的监控查看
        if (player != null) {
            player!!.onDestroy()
            player =
                PlayerView(this, window?.decorView, 2).setTitle(data.name)
                    .setProcessDurationOrientation(1)
                    .setScaleType(2).hideRotation(true)
                    .hideSteam(true)
                    .forbidTouch(false)
                    .hideCenterPlayer(false)
                    .hideMenu(true)
                    .showThumbnail {
                    }
                    .setPlaySource(data.play_url)
                    .setPlayerBackListener(object : OnPlayerBackListener {
                        override fun onPlayerBack() {
                            if (player!!.isScreenLandscape) {
                                // 横屏 back
                                if (DeviceUtils.getManufacturer() == "VHD" && DeviceUtils.getModel() == "CM800") {
                                    finish()
                                } else {
                                    player?.toggleFullScreen()
                                }
                            } else {
                                finish()
                            }
                        }
                    }).startPlay()

            logE("监控", "2---${data.play_url}")
        }
        mbottomMenuFragment.dismiss()
    }

    override fun onPause() {
        super.onPause()
        player?.onPause()
    }

    override fun onResume() {
        super.onResume()
        player?.onResume()
    }

    override fun onDestroy() {
        // clear() empties the shared list object itself, so any other reference to that same list
        // also sees it empty.
        availableClassMonitorList?.clear()
        availableClassMonitorList = null
        super.onDestroy()
        // Unregistering stops the websocket and selection events from reaching this finished
        // screen.
        EventBus.getDefault().unregister(this)
        player?.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player?.onConfigurationChanged(newConfig)
        // The speak controls are laid out again for the new orientation, because visibility
        // depends on isScreenLandscape.
        initSpeakUI()
    }


    override fun onBackPressed() {
        // Outside the locked-landscape device, the player gets the first chance to handle back; if
        // it reports it handled it, nothing else happens.
        if (!(DeviceUtils.getManufacturer() == "VHD" && DeviceUtils.getModel() == "CM800")) {
            if (player != null && player!!.onBackPressed()) {
                return
            }
        }
        // During a call, leaving needs confirmation; finish runs only from the dialog's confirm
        // action.
        if (speakStatus == 2) {
            stopSpeak(confirm = {
                finish()
            })
            return
        }
        super.onBackPressed()
    }

    /**
     * Covers exit paths that bypass onBackPressed, such as the player's back listener; during a
     * call super.finish runs only after the stop dialog is confirmed.
     */
    override fun finish() {
        if (speakStatus == 2) {
            stopSpeak(confirm = {
                super.finish()
            })
        } else
            super.finish()
    }
}
