/*
 * Plays a video in a local PlayerView and lets the user cast it to a UPnP renderer found through
 * the Cling service. A separate control panel then mirrors the renderer's progress and state. init
 * reads the intent extras, builds the player, binds ClingUpnpService and wires the buttons. A
 * picked device arrives as an EventBus ClingDevice event and goes through initDlanPlayer and
 * startDlanPlayer; renderer callbacks post numbered messages to InnerHandler, which switches the
 * views and starts a one-second position poll feeding updateDlanReceiveProgress. mIsScreenStop and
 * mClingPlayControl.currentState are the shared state gating back navigation, play/pause and
 * seeks, while SPCache keys prefixed by intentName mark casts and seeks already sent.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.bumptech.glide.Glide
import com.dou361.ijkplayer.bean.VideoPauseControlBean
import com.dou361.ijkplayer.bean.VideoProgressBean
import com.dou361.ijkplayer.listener.OnPlayerBackListener
import com.dou361.ijkplayer.widget.PlayerView
import com.branevia.android_upnp_clinglibrary.screen.control.ClingPlayControl
import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlCallback
import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlReceiveCallback
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDeviceList
import com.branevia.android_upnp_clinglibrary.screen.entity.IDevice
import com.branevia.android_upnp_clinglibrary.screen.entity.IResponse
import com.branevia.android_upnp_clinglibrary.screen.listener.BrowseRegistryListener
import com.branevia.android_upnp_clinglibrary.screen.listener.DeviceListChangedListener
import com.branevia.android_upnp_clinglibrary.screen.service.ClingUpnpService
import com.branevia.android_upnp_clinglibrary.screen.service.manager.ClingManager
import com.branevia.android_upnp_clinglibrary.screen.service.manager.DeviceManager
import com.branevia.android_upnp_clinglibrary.screen.util.Utils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.greendao.VideoRecordDao
import com.branevia.futureclassroom.mvpmodule.greendao.utils.VideoRecordUtil
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.video.SelectScreenDeviceFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.utlis.VolumeChangeObserver
import com.branevia.futureclassroom.net.websocket.live.WSLiveTool
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.SecToTime
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.widget.CommonProgressDialog

import java.util.Timer
import java.util.TimerTask

import org.fourthline.cling.support.model.PositionInfo
import org.fourthline.cling.support.model.TransportInfo
import org.fourthline.cling.support.model.TransportState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout comes from getLayoutId and all setup runs in init; presenter creation is not used by
 * any code here.
 */
class VideoPlayerActivity : BaseActivity<MinePresenter>() {

    // 同步参数
    private val TAG = VideoPlayerActivity::class.java.simpleName
    /**
     * True while nothing is being cast. isShowScreenView sets it to the opposite of its argument,
     * and handler code 1000 sets it back to true. While it is false, the back key, the back arrow
     * and the player's back listener refuse to finish and show a tip. initDlanPlayer also stops
     * the running cast first.
     */
    private var mIsScreenStop = true
    /**
     * The last seek value sent to the renderer. Stop and destroy clear the dedupe key built from
     * it and the keys of every seek in mSeekProgresses.
     */
    private var mScanProgress: Int? = null
    /**
     * Holds every progress value whose SPCache key the seek event handler wrote. stopScreen,
     * stopControlHandler and onDestroy use it to clear all those keys, not just the one for the
     * latest seek.
     */
    private val mSeekProgresses = mutableSetOf<Int>()
    /**
     * The renderer currently in use. It is set by playDlanNew after playNew succeeds, cleared by
     * stopScreen and by handler code 163, and kept after code 1000 so replay can recast. While
     * non-null, the network-loss handler skips pausing the local player.
     */
    private var mDevice: ClingDevice? = null
    private var mTransportStateBroadcastReceiver: BroadcastReceiver? = null
    private var mContext: Context? = null
    private var mBrowseRegistryListener = BrowseRegistryListener()
    var mClingPlayControl: ClingPlayControl? = null
    /**
     * Built with Handler's no-argument constructor while the activity is constructed, so it runs
     * on the main looper. The Timer thread and Cling callbacks post numbered codes here to reach
     * the views.
     */
    var mHandler: Handler = InnerHandler()
    /**
     * Created by getPositionInfo and cancelled together with mTimerTask by gcTimer.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Read from the video_dlan extra; when true, init clicks the cast button in code so the same
     * checks run as for a tap.
     */
    private var isOpenDlan=false
    /**
     * Renderer position derived from RelTime on each poll; null until the first poll. The exit and
     * replay buttons reset it to 0. synVideo seeks the renderer to it when it is set, otherwise to
     * the local player's progress.
     */
    private var currentPosition: Long? = null
    /**
     * Read from the local player in playDlanNew. It is the denominator of the 0–1000 seek bar
     * scale, and both updateDlanReceiveProgress and mSeekListener dereference it with !!, so
     * playDlanNew must have run first.
     */
    private var duration: Long? = null;

    /**
     * From the video_type extra, -1 when absent. Type 0 uses the transcoding flag and the saved
     * playback record. Type 2 hides the player's bars, joins the live channel on resume and skips
     * end-of-video detection.
     */
    private var videoType: Int? = null
    private var videoId: Int = 0

    /**
     * The four extras: local play URL, URL handed to the renderer, thumbnail path appended to the
     * server IP, and the title. The title also prefixes every SPCache dedupe key.
     */
    private var intentVideoUrl: String? = null
    private var intentClingUrl: String? = null
    private var intentPicture: String? = null
    private var intentName: String? = null

    /**
     * Device picker dialog; the registry listener calls updateData on it each time a device is
     * added.
     */
    private var mbottomMenuFragment: SelectScreenDeviceFragment =
        SelectScreenDeviceFragment();
     /**
      * Stays null when a type 0 video has not finished transcoding, because creatPlayerView
      * returns before building it.
      */
     var player: PlayerView? = null

    private var mVideoPlayerMoreFragment = VideoPlayerMoreFragment()

    /**
     * 获取视频播放过程信息
     */
    fun getPositionInfo() {
        // Cancelling any previous timer first means repeated calls never leave two polls running
        // against the renderer.
        gcTimer()
        mTimer = Timer()
        // The task runs on the Timer's own thread, so results are handed to mHandler as message
        // 169 instead of touching views here.
        mTimerTask = object : TimerTask() {
            override fun run() {
                mClingPlayControl!!.getPositionInfo(object:ControlReceiveCallback
                 {

                 override fun receive( positionInfoIResponse: IResponse<*>?) {

                     // Assumes a non-null response whose payload is a PositionInfo; the !! throws
                     // otherwise.
                     val positionInfo = positionInfoIResponse!!.response as PositionInfo

                     val message = mHandler.obtainMessage(169)

                     message.obj = positionInfo

                     mHandler.sendMessage(message)

                 }
                 override fun fail( positionInfoIResponse: IResponse<*>?) {

                     logI(
                         "投屏进度",
                         "轮询进度获取fail:$positionInfoIResponse"
                     );
                 }

                 override fun success( positionInfoIResponse: IResponse<*>?) {

                 }

             })
            }
        }
        // With DELAY 100 and PERIOD 1000 the first poll fires after 100 ms and then once a second
        // until gcTimer.
        mTimer!!.schedule(mTimerTask, DELAY.toLong(), PERIOD.toLong())
    }

    /**
     * 更新投放进度
     */
    fun updateDlanReceiveProgress(positionInfo: PositionInfo) {

        // The player's existence gates the entire update, because the total-time text comes from
        // it.
        if (player != null) {
            currentPosition = SecToTime().getsecondByData(positionInfo.getRelTime());
            val totalTime: Long = duration!!;
            var totalString = "";
            // hour is the first two characters of RelTime. When it is 00, the first three
            // characters are dropped, so "00:02:05" is shown as "02:05".
            var currentString = positionInfo.getRelTime().substring(0);
            val hour = positionInfo.getRelTime().substring(0, 2);
            totalString = player!!.generateTime(player!!.getDuration());
            // A zero or negative total skips the bar, the texts and the transport query for this
            // tick.
            if (totalTime > 0) {
                // Per-mille position matching the bar max of 1000 set in synVideo, e.g. current 30
                // of total 120 gives 250.
                val pos = 1000 * currentPosition!! / totalTime;
                val seekBar = findViewById<SeekBar>(R.id.sb_dlna_progress)
                seekBar.progress = pos.toInt()
                if ((hour.toInt()) <= 0) {
                    currentString = currentString.substring(3)
                }

                findViewById<TextView>(R.id.tv_dlna_total_time).text =
                    totalString

                findViewById<TextView>(R.id.tv_dlan_current_time).text =
                    currentString

                Log.e("ning videoType", videoType.toString())
                // End of a non-live video is detected when the current text equals the total text,
                // which sends 1000. Every other tick, and every live tick, asks for the transport
                // state, whose callback maps to codes 161–164.
                if ((videoType == null || videoType != 2) && TextUtils.equals(currentString, totalString)) {
                    mHandler.sendEmptyMessage(1000)
                } else {
                    mClingPlayControl!!.getTransportInfo(transportInfoCallback);
                }
            }
        }
    }
    override fun createPresent(): MinePresenter {
        TODO("Not yet implemented")
    }

    /**
     * Order matters here: the extras must be read before creatPlayerView, which needs videoType
     * and the URLs, and the EventBus registration must come before any event can arrive.
     */
    override fun init() {
        // Portrait is forced only below API 26.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        BarUtils.setNavBarVisibility(this, false);
        EventBus.getDefault().register(this)

        mContext=this
        mClingPlayControl = ClingPlayControl()
        intentVideoUrl = intent.getStringExtra("video_play_url");
        intentClingUrl=intent.getStringExtra("video_screen_url");
        val intentVideoData = intent.getStringExtra("data");
        intentPicture = intent.getStringExtra("video_picture");
        intentName = intent.getStringExtra("video_name");
        isOpenDlan=intent.getBooleanExtra("video_dlan",false);
        // The !! throws if video_name is missing. The name stored under video_play_name is later
        // compared in startDlanPlayer and the seek handler, so events are acted on only while this
        // video is the last one opened.
        SPCache.getInstance().putString("video_play_name", intentName!!)
        videoType = intent.getIntExtra("video_type", -1);
        videoId = intent.getIntExtra("video_id", 0)
        // Types 0, 1 and 2 all hand the raw data string to the more-info fragment; any other type,
        // including the default -1, gives it none.
        if (videoType == 0) {
            mVideoPlayerMoreFragment.setVideoData(intentVideoData.toString(), videoType!!)
        } else if (videoType == 1) {
            mVideoPlayerMoreFragment.setVideoData(intentVideoData.toString(), videoType!!)
        } else if (videoType == 2) {
            mVideoPlayerMoreFragment.setVideoData(intentVideoData.toString(), videoType!!)
        }
        findViewById<TextView>(R.id.tv_screen_name).text =
            intentName

        // The box is hidden and then shown again by creatPlayerView, unless that method returns
        // early.
        findViewById<RelativeLayout>(R.id.app_video_box).visibility =
            View.GONE
        creatPlayerView()
        // Passing the current configuration lets the freshly built player lay itself out for the
        // starting orientation.
        onConfigurationChanged(resources.configuration)
        // One specific manufacturer and model is forced to landscape with the fullscreen toggle
        // hidden.
        if (DeviceUtils.getManufacturer() == "VHD" && DeviceUtils.getModel() == "CM800") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            player?.getFullScreenView()?.setVisibility(View.INVISIBLE)
        }

        findViewById<ImageView>(R.id.iv_video_detail).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                mVideoPlayerMoreFragment.show(supportFragmentManager, "");
            }
        })

        // 投屏布局
        findViewById<ImageView>(R.id.app_video_screen).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Casting is offered only when a classroom is selected and the device type is one
                // of the listed values; otherwise a toast explains there is no castable classroom.
                if (GlobalData.currentClassroomID != 0 && (GlobalData.deviceType == "TS-9220"
                            || GlobalData.deviceType == "TS-9260"
                            || GlobalData.deviceType == "TS-9230P"
                            || GlobalData.deviceType == "TS-9230P2"
                            || GlobalData.deviceType == "TS-9230U"
                            || GlobalData.deviceType == "TS-9230S1" || GlobalData.deviceType == "TS-9230S2")) {
                    // A player showing the live-source-unavailable status text cannot be cast.
                    if (findViewById<TextView>(R.id.app_video_status_text).text=="获取不到直播源") {
                        ToastUtil.show(R.string.screen_closed);
                        return;
                    }
                    // For type 0 the picker opens only when transform_status is true; other types
                    // always open it.
                    if (videoType != 0 || JSON.parseObject(intentVideoData, VideoListBean::class.java).transform_status) {
                        mbottomMenuFragment.show(supportFragmentManager, "");
                    }
                } else {
                    ToastUtil.show(R.string.no_screenable_classrooms)
                }
            }
        })


        // 返回
        findViewById<ImageView>(R.id.app_video_finish).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (mIsScreenStop) {
                    if (DeviceUtils.getManufacturer() == "VHD" && DeviceUtils.getModel() == "CM800") {
                        finish()
                    } else {
                        finish()
                    }
                } else {
                    ToastUtil.show(R.string.screen_finish_tips)
                }
            }
        })

        if (isOpenDlan) {
            findViewById<ImageView>(R.id.app_video_screen).performClick()
        }
        bindServices()

        registerReceivers()

        // Only additions refresh the picker; removals do nothing, so a vanished renderer stays
        // listed.
        mBrowseRegistryListener.setOnDeviceListChangedListener(object :
            DeviceListChangedListener {
            override fun onDeviceAdded(device: IDevice<*>?) {
                mbottomMenuFragment.updateData();
            }

            override fun onDeviceRemoved(device: IDevice<*>?) {
            }
        })

        // 更换设备
        findViewById<TextView>(R.id.tv_change_device)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mbottomMenuFragment.show(supportFragmentManager, "")
                }
            })

        // 结束投屏
        findViewById<TextView>(R.id.tv_exit_screen)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (AppUtil.isFastClick()){
                        ToastUtil.show(R.string.fast_click_tips)
                        return
                    }

                    // Resetting to 0 makes the next cast's synVideo start the renderer from the
                    // beginning.
                    currentPosition = 0L

                    stopScreen()

                }
            })

        // 重新投屏
        findViewById<TextView>(R.id.tv_screen_replay)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (AppUtil.isFastClick()){
                        ToastUtil.show(R.string.fast_click_tips)
                        return
                    }

                    // mDevice survives the natural end (code 1000), so replay recasts to the same
                    // renderer from 0. After a stop (code 163) it is null and the tap does
                    // nothing.
                    if (mDevice != null) {

                        currentPosition = 0L

                        initDlanPlayer(mDevice!!)
                    }
                }
            })

        // 控制播放 和 暂停
        (findViewById<ImageView>(R.id.iv_dlna_play))
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // State 1 means playing, so the tap posts 0 (pause); any other state posts 1
                    // (play). The VideoPauseControlBean subscriber below does the renderer call.
                    if (mClingPlayControl!!.currentState == 1) {

                        EventBus.getDefault()
                            .post(VideoPauseControlBean(0));
                    } else {

                        EventBus.getDefault().post(VideoPauseControlBean(1));
                    }
                }

            })

        (findViewById<ImageView>(R.id.iv_dlna_fullscreen))
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (player != null) {
                        player!!.toggleFullScreen();
                    }
                }
            })

        findViewById<SeekBar>(R.id.sb_dlna_progress).setOnSeekBarChangeListener(
            mSeekListener
        )
    }

    var mSeekListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {


            }
            // Runs only on release, so dragging sends a single seek.
            override fun onStopTrackingTouch(seekBar: SeekBar) {

                // Converts per-mille back to the duration's unit, e.g. duration 600 at progress
                // 250 gives 150. It is computed before the fast-click check.
                val dlna_len: Int = (duration!! * seekBar.progress * 1.0 / 1000).toInt();

                if (AppUtil.isFastClick()) {

                    ToastUtil.show(R.string.fast_click_tips)

                    return;
                }
                if (player != null) {

                    // Goes through EventBus, so the seek handler applies its name check and dedupe
                    // before any renderer call.
                    EventBus.getDefault().post(VideoProgressBean(dlna_len))
                }
            }
        };

    /**
     * 创建播放器
     */
    fun creatPlayerView() {
        // Only reached from init.
        findViewById<RelativeLayout>(R.id.app_video_box).visibility =
                View.VISIBLE

        // A type 0 video that has not finished transcoding gets no player and no cast button; the
        // failure text is shown instead and player stays null.
        if (videoType!=null && videoType== 0){
            var videoData= intent.getStringExtra("data");
            var videoDetailBean = JSON.parseObject(videoData, VideoListBean::class.java);

            if (!videoDetailBean.transform_status) {
                findViewById<ImageView>(R.id.app_video_screen).visibility = View.GONE
                findViewById<TextView>(R.id.cl_transcoding_failure_content).visibility = View.VISIBLE
                return
            }else{
                findViewById<ImageView>(R.id.app_video_screen).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cl_transcoding_failure_content).visibility = View.GONE
            }

        }

        // The thumbnail URL is plain http built from the server IP plus the picture path.
        player = PlayerView(
            this,
            window?.decorView,
            videoType!!
        )
            .setTitle(intentName)
            .setProcessDurationOrientation(1)
            .setScaleType(0)
            .hideRotation(true)
            .hideSteam(true)
            .forbidTouch(false)
            .hideCenterPlayer(false)
            .setForbidDoulbeUp(false)
            .hideMenu(true)
            .showThumbnail {
                Glide.with(this)
                    .load("http://" + GlobalData.CURRENT_LOGIN_SERVER_IP + intentPicture)
                    .into(it)
            }
            .setPlaySource(intentVideoUrl)
            .setPlayerBackListener(object : OnPlayerBackListener {
                // Applies the same rule as the back arrow: leaving is refused while a cast is
                // active.
                override fun onPlayerBack() {

                    if (mIsScreenStop) {

                        finish()
                    } else {

                        ToastUtil.show(R.string.screen_finish_tips)
                    }
                }

            })
            .startPlay()

        // Resumes from the saved record for type 0; getPlayerTime returns 0 for other types, so no
        // seek happens. This local value shadows the field of the same name.
        val currentPosition = getPlayerTime()

        if (currentPosition > 0) {

            player?.seekTo(currentPosition)
        }

        // Live streams hide the centre play button and the bottom bar.
        if (videoType != null){
            if (2 == videoType){
                player!!.hideCenterPlayer(true)
                player!!.barPlayerView.visibility = View.GONE
            }
        }
    }

    // ============================ 同步数据
    /**
     * 服务链接
     */
    private val mUpnpServiceConnection: ServiceConnection =
            object : ServiceConnection {

            // Hands the bound service to the ClingManager singleton with a new DeviceManager, then
            // attaches the registry listener before starting the search so discovered devices
            // reach the picker.
            override fun onServiceConnected(
                    className: ComponentName,
                    service: IBinder
            ) {

                val clingUpnpService = (service as ClingUpnpService.LocalBinder).service

                ClingManager.getInstance().setUpnpService(clingUpnpService)

                ClingManager.getInstance().setDeviceManager(DeviceManager())

                ClingManager.getInstance().registry.addListener(mBrowseRegistryListener)/*设置监听*/

                ClingManager.getInstance().searchDevices()/*搜索设备*/
            }

            // Clears the service reference in the singleton.
            override fun onServiceDisconnected(className: ComponentName) {

                ClingManager.getInstance().setUpnpService(null)
            }
        }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binding is released in onDestroy.
     */
    private fun bindServices() {
        val upnpServiceIntent = Intent(this, ClingUpnpService::class.java)
        bindService(
            upnpServiceIntent,
            mUpnpServiceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * 注册广播
     */
    private fun registerReceivers() {
        // Registered for four transport-state actions and unregistered in onDestroy.
        mTransportStateBroadcastReceiver =
            TransportStateBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("com.zane.androidupnpdemo.action.playing")
        filter.addAction("com.zane.androidupnpdemo.action.paused_playback")
        filter.addAction("com.zane.androidupnpdemo.action.stopped")
        filter.addAction("com.zane.androidupnpdemo.action.transitioning")
        registerReceiver(mTransportStateBroadcastReceiver, filter)
    }

    /**
     * 初始化接收投屏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDlanPlay(device: ClingDevice) {
        // 判断是不是同一个设备,播放不同的地址
        if (mDevice?.device == device.device) {
            // Picking the renderer already in use only shows a toast and closes the picker. While
            // mDevice is null the comparison is false, so the cast proceeds.
            ToastUtil.show("正在投屏中")

            mbottomMenuFragment.dismiss()
            return
        }
        initDlanPlayer(device)
    }

    /**
     * While a cast is active, the renderer is stopped first. On success stopControlHandler clears
     * the keys and queues 163 before the new cast starts; on failure the new cast is abandoned.
     */
    fun initDlanPlayer(device: ClingDevice) {

        if (!mIsScreenStop) { // 正在播放，停止上一次的投放
            mClingPlayControl!!.stop(object : ControlCallback<Any> {
                override fun success(response: IResponse<Any>) {
                    stopControlHandler()

                    startDlanPlayer(device)
                }

                override fun fail(response: IResponse<Any>?) {
                    runOnUiThread {
                        ToastUtil.show("失败，请重试")
                    }
                }
            })
        } else {
            startDlanPlayer(device)
        }
    }


    /**
     * May be called from a Cling callback thread through initDlanPlayer, which is why the view
     * updates here and in showLoadingDialog go through runOnUiThread. Any later handler message
     * hides the dialog.
     */
    fun startDlanPlayer(device: ClingDevice) {
        mbottomMenuFragment.dismiss()
        showLoadingDialog()
        runOnUiThread {
            findViewById<TextView>(R.id.tv_screen_replay).visibility = View.GONE
            findViewById<TextView>(R.id.tv_screen_end).visibility =
                    View.GONE
            findViewById<TextView>(R.id.tv_screen_playing_name).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.tv_screen_playing_name)
                .setText("正在“" + device.device.details.friendlyName + "”中播放")
        }

        if (Utils.isNull(device)) {
            return
        }
        // 连接新的设备，用作后面的控制
        ClingManager.getInstance().setSelectedDevice(device)

        // 根据播放器状态做不同动作
        if (mClingPlayControl!!.getCurrentState() == 3) {
            // If another video has since overwritten video_play_name, this cast is dropped.
            if (SPCache.getInstance().getString("video_play_name") !=
                intentName
            ) {
                return
            }
            SPCache.getInstance().getString(intentName!!)
            // Marks this title as cast; stop and destroy reset the key to empty.
            SPCache.getInstance().putString(intentName!!, "1")
            mClingPlayControl!!.playNew(
                intentClingUrl,
                object : ControlCallback<Any> {
                    // Success carries the device in message 167 so the main thread can run
                    // playDlanNew.
                    override fun success(response: IResponse<Any>) {
                        val message =
                            mHandler.obtainMessage(167)
                        message.obj = device
                        mHandler.sendMessage(message)
                    }

                    // Failure re-registers the AVTransport subscription and reports through code
                    // 165, which resets the state to 3.
                    override fun fail(response: IResponse<Any>?) {
                        ClingManager.getInstance()
                                .registerAVTransport(mContext)
                        mHandler.sendEmptyMessage(165)
                    }
                })
        } else {
            mClingPlayControl!!.play(object : ControlCallback<Any> {
                override fun success(response: IResponse<Any>?) {
                    mHandler.sendEmptyMessage(168)
                }

                override fun fail(response: IResponse<Any>?) {
                    mHandler.sendEmptyMessage(165)
                }
            })
        }
    }

    /**
     * Registers transport and rendering subscriptions, records the device, and snapshots the local
     * duration before syncing, since synVideo and the poll depend on both.
     */
    fun playDlanNew(device: ClingDevice) {
        ClingManager.getInstance().registerAVTransport(mContext)
        ClingManager.getInstance().registerRenderingControl(mContext)
        mDevice = device
        if (player != null) {
            val length = player!!.getDuration()
            duration = length
        }
        synVideo()
    }

    /**
     * 同步视频播放进度和视频状态
     */
    fun synVideo() {
        // Hands over the local position so the renderer continues where the phone was, unless a
        // renderer position is already known. Replay and exit reset that to 0.
        if (currentPosition == null) {
            this.seekDlanScreen(player!!.currentProgress)
        } else {
                this.seekDlanScreen(currentPosition!!.toInt())
        }

        (findViewById<ImageView>(R.id.iv_dlna_play))
            .setImageResource(R.drawable.simple_player_icon_media_pause)
        // The local player is paused so only the renderer plays, and the bar scale is fixed at
        // 1000 before polling starts.
        player!!.pausePlay()
        findViewById<SeekBar>(R.id.sb_dlna_progress).max = 1000
        getPositionInfo()
    }

    /**
     * Switches between the local player view and the cast panel.
     */
    private fun isShowScreenView(isShow: Boolean) {
        // The success toast appears only on the transition into casting, not on every repeated 161
        // from the poll.
        if (mIsScreenStop && isShow) {
            ToastUtil.show("投屏成功，请将教室信号源切换至“多媒体”")
        }
        mIsScreenStop = !isShow
        if (isShow) {
            findViewById<RelativeLayout>(R.id.rl_player_content).visibility =
                    View.GONE
            findViewById<ConstraintLayout>(R.id.rl_screen_content).visibility =
                    View.VISIBLE

            // Live streams get no cast control strip.
            if (videoType == null || 2 != videoType) {
                findViewById<LinearLayout>(R.id.ll_dlna_control_content).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_dlna_control_content).visibility =
                    View.GONE
            }
            player!!.hideBottonBar(true)

        } else {
            findViewById<ConstraintLayout>(R.id.rl_screen_content).visibility =
                    View.GONE
            findViewById<RelativeLayout>(R.id.rl_player_content).visibility =
                    View.VISIBLE

            if (videoType == null || 2 != videoType) {
                player?.hideBottonBar(false)
            } else {
                player?.hideBottonBar(true)
            }

            findViewById<LinearLayout>(R.id.ll_dlna_control_content).visibility =
                    View.GONE
            // Leaving cast mode resumes local playback.
            if (player != null) {
                player!!.continuePlay()
                player!!.updatePausePlay()
                player!!.operatorPanl()
            }
        }
    }

    /**
     * 播放和暂停操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(control: VideoPauseControlBean) {
        // Ignored unless a cast is active.
        if (mIsScreenStop) {
            return
        }
        when (control.palyType) {
            1 -> {
                (findViewById<ImageView>(R.id.iv_dlna_play))
                    .setImageResource(R.drawable.simple_player_icon_media_pause)
                findViewById<TextView>(R.id.tv_screen_replay).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_screen_end).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_screen_playing_name).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_screen_playing_name)
                    .setText("正在“" + mDevice!!.device.details.friendlyName + "”中播放")


                // Play success sends 168, so synVideo re-seeks and restarts the poll.
                mClingPlayControl!!.play(object : ControlCallback<Any> {
                    override fun success(response: IResponse<Any>) {
                        mHandler.sendEmptyMessage(168);
                    }

                    override fun fail(response: IResponse<Any>) {

                    }
                })

            }
            0 -> {
                (findViewById<ImageView>(R.id.iv_dlna_play))
                    .setImageResource(R.drawable.simple_player_arrow_white_24dp)

                // The icon and text switch to paused before the renderer answers, and are left
                // that way even if pause fails.
                findViewById<TextView>(R.id.tv_screen_playing_name).text=
                                "暂停中"



                mClingPlayControl!!.pause(object : ControlCallback<Any> {
                    override fun success(response: IResponse<Any>?) {

                    }

                    override fun fail(response: IResponse<Any>?) {
                    }
                })

            }
        }
    }

    /**
     * Seek requests from mSeekListener, and from any other VideoProgressBean poster, land here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(control: VideoProgressBean) {

        // Recorded before any check, so stop and destroy clear its key even when this seek is
        // skipped.
        mScanProgress = control.progress;

        if (SPCache.getInstance().getString("video_play_name") != intentName) {
            return
        }

        // For a title N and progress 150 the key is N150. Once it holds "1", the same progress is
        // not sent again until stop or destroy clears it.
        if (SPCache.getInstance().getString(intentName!!+control.progress) == "1"){
            return
        }

        SPCache.getInstance().putString(intentName!!+control.progress,"1")
        mSeekProgresses.add(control.progress)

        // The key and set entry are written before this check, so a skipped seek still counts as
        // sent.
        if (mClingPlayControl == null) {
            return
        }

        mClingPlayControl!!.seek(control.progress, object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>) {

            }

            override fun fail(response: IResponse<Any>) {

            }
        })

    }

    /**
     * 网络改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     fun onEventMainThread(event: ConnectionStatusEvent) {
        // Status 3 leaves cast mode, which resumes local playback. With no renderer in use, the
        // local player is then paused and shows a network-lost status instead.
        if (event.mStatus == 3) {
            isShowScreenView(false)
            if (mDevice != null) {
                return
            }
            if (player != null) {
                player!!.pausePlay()
                player!!.showStatusNoBtn("网络断开，无法播放")
            }
        }
    }

    /**
     * The local player is paused whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (player != null) {
            player!!.pausePlay()
        }
    }

    /**
     * Does nothing when no timer exists, so stop paths can call it repeatedly.
     */
    fun gcTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
            mTimerTask!!.cancel()
            mTimerTask = null
        }
    }
    /**
     * Only live streams (type 2) leave the live channel, using the newer login socket when
     * VersionControl reports support and the older live socket otherwise.
     */
    override fun onStop() {
        super.onStop()
        if (videoType != null){
            if (2 == videoType){
                if (VersionControl.isSupportVersion_3_6()) {
                    WSLoginTool.exitLive()
                }else {
                    WSLiveTool.closeWebSocketClient()
                }
            }
        }


    }

    /**
     * Local playback resumes unless the cast state is 1 (playing). Live streams rejoin their
     * channel with videoId.
     */
    override fun onResume() {
        super.onResume()
        if (player != null && mClingPlayControl != null) {
            when (mClingPlayControl!!.currentState) {
                1 -> {
                }
                else -> {
                    player!!.continuePlay()
                }
            }
        }
        if (videoType != null){
            if (2 == videoType){
                if (VersionControl.isSupportVersion_3_6()) {
                    WSLoginTool.enterLive(videoId)
                }else {
                    WSLiveTool.connectionLiveLogin(videoId)
                }

            }
        }

    }

    /**
     * Only type 0 looks up a saved position, keyed by videoId and the current user id; any other
     * type or a missing record gives 0.
     */
    fun getPlayerTime(): Int {
        var playerTime = 0
        var userId="";
        if (videoType == 0) {

            userId = GlobalData.UserInfo.USER_ID.toString()

            val dao = VideoRecordUtil.getInstance()
                .queryRecordById(videoId, userId)

            if (dao != null) {
                playerTime = dao.playerTime
            }
        }
        logE("播放记录","videoId:"+videoId+"---userId:"+userId+"---seek:"+playerTime)
        return playerTime
    }

    /**
     * Pending handler messages are dropped before the views go away, and the service and receiver
     * are released before the Cling singletons are destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        gcTimer()
        releaseLoadingDialog()
        mHandler.removeCallbacksAndMessages(null)

        unbindService(mUpnpServiceConnection)
        unregisterReceiver(mTransportStateBroadcastReceiver)

        // 清空设备
        ClingManager.getInstance().destroy()
        ClingDeviceList.getInstance().destroy()
        // Clears the cast marker and every seek key for this title.
        SPCache.getInstance().putString(intentName!!, "")
        SPCache.getInstance().putString(intentName!!+mScanProgress, "")
        mSeekProgresses.forEach { SPCache.getInstance().putString(intentName!! + it, "") }
        if (player != null) {

             // For type 0 the current position is saved so the next open resumes there through
             // getPlayerTime.
             if (videoType != null && 0 == videoType){

                 var dao = VideoRecordDao(
                     videoId,
                     intentVideoUrl,
                     player?.currentPosition ?: 0,
                     GlobalData.UserInfo.USER_ID.toString()
                 );

                 VideoRecordUtil.getInstance().insertRecordDao(dao);
            }

            player!!.onDestroy()

            player = null
        }

        super.onDestroy()
    }

    /**
     * 收到播放、暂停、停止、转菊花广播
     */
     inner class TransportStateBroadcastReceiver :
            BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
        }
    }

    /**
     * Seeks the renderer; both results are ignored.
     */
    fun seekDlanScreen(time: Int) {

        mClingPlayControl!!.seek(time, object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>) {

            }

            override fun fail(response: IResponse<Any>) {

            }
        })
    }

    /**
     * Without an active cast this only resets the view and the keys. With one, the renderer is
     * stopped first and success continues through stopControlHandler to code 163.
     */
    fun stopScreen() {

        if (mClingPlayControl == null) {
            return
        }

        if (mIsScreenStop) {
            mDevice = null
            isShowScreenView(false)
            SPCache.getInstance().putString(intentName!!, "")
            SPCache.getInstance().putString(intentName!!+mScanProgress, "")
            mSeekProgresses.forEach { SPCache.getInstance().putString(intentName!! + it, "") }
            return
        }
        mClingPlayControl!!.stop(object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>?) {
                stopControlHandler()
            }

            override fun fail(response: IResponse<Any>?) {
            }
        })
    }

    /**
     * Clears this title's keys and then queues 163, which switches the views back on the main
     * thread.
     */
    fun stopControlHandler() {
        SPCache.getInstance().putString(intentName!!, "")
        SPCache.getInstance().putString(intentName!!+mScanProgress, "")
        mSeekProgresses.forEach { SPCache.getInstance().putString(intentName!! + it, "") }
        mHandler.sendEmptyMessage(163)
    }

     inner class InnerHandler : Handler() {

        /**
         * Every message hides the loading dialog first, so any renderer result ends the wait
         * started by startDlanPlayer.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            hideLoadingDialog();
            Log.e(TAG, "handleMessageasfas: " + msg.what)
            when (msg.what) {
                169 -> {

                    val positionInfo = msg.obj as PositionInfo

                    updateDlanReceiveProgress(positionInfo)

                }
                // Natural end: marks stopped and shows replay/end, but keeps mDevice and the cast
                // panel visible so replay can reuse the device.
                1000 -> {
                    mIsScreenStop = true
                    mClingPlayControl!!.currentState = 3
                    findViewById<TextView>(R.id.tv_screen_playing_name).visibility =
                        View.INVISIBLE
                    findViewById<TextView>(R.id.tv_screen_replay).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_screen_end).visibility =
                        View.VISIBLE
                    findViewById<SeekBar>(R.id.sb_dlna_progress).progress = 0
                    (findViewById<ImageView>(R.id.iv_dlna_play))
                        .setImageResource(R.drawable.simple_player_arrow_white_24dp)
                    gcTimer()
                    setScreenState()
                    findViewById<TextView>(R.id.tv_dlan_current_time).text=
                        "00:00"
                }
                // Transport PLAYING from the poll; repeating it every tick is harmless because the
                // toast fires only on the first switch.
                161 -> {
                    if (mClingPlayControl == null) {
                        return
                    }
                    mClingPlayControl!!.currentState = 1
                    isShowScreenView(true)

                    setScreenState()
                }

                162 -> {
                    if (mClingPlayControl == null) {
                        return
                    }
                    mClingPlayControl!!.currentState = 2
                }

                // Also arrives from STOPPED on the poll; once mIsScreenStop is true, later 163s
                // are ignored.
                163 -> {
                    if (mClingPlayControl == null || mIsScreenStop) {
                        return
                    }
                    mClingPlayControl!!.currentState = 3
                    isShowScreenView(false)

                    mDevice = null
                    if (player != null) {

                        player!!.operatorPanl()
                    }

                    gcTimer()

                    setScreenState()
                    findViewById<TextView>(R.id.tv_dlan_current_time).text=
                            "00:00"
                }
                164 -> {
                    if (mClingPlayControl == null) {
                        return
                    }

                    ToastUtil.show("正在连接")
                }
                // Any failed play or playNew resets the state to stopped and returns to the local
                // view.
                165 -> {
                    if (mClingPlayControl == null) {
                        return
                    }
                    mClingPlayControl!!.currentState = 3
                    logE(TAG, "Execute ERROR_ACTION")
                    ToastUtil.show("投放失败")
                    isShowScreenView(false)

                    setScreenState()
                }
                // playDlanNew runs before the state becomes 1, so the sync and poll start before
                // the view switches.
                167 -> {
                    val newDevice = msg.obj as ClingDevice

                    playDlanNew(newDevice)
                    mClingPlayControl!!.currentState = 1
                    isShowScreenView(true)
                    setScreenState()
                }
                // Play success just re-syncs and restarts the poll.
                168 ->
                    synVideo();
            }
        }
    }

    /**
     * Tells the player whether the renderer is playing, state 1; every other state counts as not
     * playing.
     */
    fun setScreenState() {
        if (mClingPlayControl != null && player != null) {
            val palyState = mClingPlayControl!!.currentState
            if (palyState == 1) {
                player!!.setScreenState(true)
            } else {
                player!!.setScreenState(false)
            }
        }
    }

    companion object {
        /**
         * Both values are milliseconds used by getPositionInfo's timer.
         */
        private var PERIOD = 1000 //定时时间

        private var DELAY = 100 //延迟时间
    }

    /**
     * Called from each poll tick that is not the end, mapping the renderer's transport state to
     * handler codes 161–164; other states are ignored.
     */
    private var transportInfoCallback: ControlCallback<TransportInfo> =
            object :
            ControlCallback<TransportInfo> {
        override fun success(response: IResponse<TransportInfo>?) {

            Log.e(
                TAG,
                "success: " + response?.response?.currentTransportState.toString() + "  " + response?.response?.currentTransportStatus.toString() + "  " + response?.response?.currentSpeed.toString()
            )
            when (response?.response?.currentTransportState) {
                TransportState.PLAYING -> mHandler.sendEmptyMessage(161)
                TransportState.PAUSED_PLAYBACK -> mHandler.sendEmptyMessage(162)
                TransportState.STOPPED -> mHandler.sendEmptyMessage(163)
                TransportState.TRANSITIONING -> mHandler.sendEmptyMessage(164)
                else -> {
                }
            }
        }

        override fun fail(response: IResponse<TransportInfo>?) {
            Log.e(TAG, "fail: ")
        }
    }


    /**
     * Back on key-down is refused while casting; otherwise the activity finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        VolumeChangeObserver(this@VideoPlayerActivity)
            .currentVolume
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (!mIsScreenStop) {
                    ToastUtil.show(R.string.screen_finish_tips)
                    return true
                } else {
                    finish()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The player is told about each configuration change so it can re-lay itself out; init also
     * calls this once at startup.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (player != null) {
            player!!.onConfigurationChanged(newConfig)
        }
    }

    /**
     * The player gets the first chance to consume back.
     */
    override fun onBackPressed() {
        if (player != null && player!!.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Mirrors onKeyDown for the key-up event, with the same refusal while casting.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (!mIsScreenStop) {
                    ToastUtil.show(R.string.screen_finish_tips)
                    return true
                } else {
                    finish()
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    private var loadingDialog: CommonProgressDialog? = null

    /**
     * The dialog is built lazily on the calling thread but shown on the UI thread, since
     * startDlanPlayer may run on a callback thread.
     */
    fun showLoadingDialog() {

        if (loadingDialog == null) {
            loadingDialog = CommonProgressDialog(this, false)
        }

        runOnUiThread {
            loadingDialog?.show();
        }
    }

    /**
     * Dismissed only when showing, so the hide at the start of every handler message is harmless
     * when no dialog is open.
     */
    fun hideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing()) {
                runOnUiThread {
                    loadingDialog?.dismiss();
                }
            }
        }
    }

    /**
     * Called from onDestroy to dismiss the dialog and drop it.
     */
    fun releaseLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing()) loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

    /**
     * The layout holds both the local player content and the cast control panel.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_player_screen;
    }
}
