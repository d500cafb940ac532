/*
 * Plays a resource video locally in an ijkplayer PlayerView and can cast it to a UPnP renderer
 * through the Cling library. init requests the preview URL, which comes back as a
 * GetPreViewUrlEvent on EventBus; that event builds the local player and starts it. Binding
 * ClingUpnpService starts the device search. A ClingDevice event then sends the URL to the chosen
 * renderer through ClingPlayControl, and VideoProgressBean events forward seeks to it.
 * Transport-state broadcasts become InnerHandler messages that set the control's currentState and
 * switch between the player view and the cast view, while SPCache string keys act as once-only
 * markers that onDestroy resets.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.video

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.dou361.ijkplayer.bean.VideoProgressBean
import com.dou361.ijkplayer.listener.OnPlayerBackListener
import com.dou361.ijkplayer.listener.OnShowThumbnailListener
import com.dou361.ijkplayer.widget.PlayerView
import com.branevia.android_upnp_clinglibrary.screen.control.ClingPlayControl
import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlCallback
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
import com.branevia.futureclassroom.event.GetPreViewUrlEvent
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice.ResourceMediaPlayerModel
import com.branevia.futureclassroom.mvpmodule.videoservices.video.SelectScreenDeviceFragment
import com.branevia.futureclassroom.utils.ToastUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourceVideoPlayerActivity : BaseActivity<MinePresenter>() {

    private val TAG: String = ResourceVideoPlayerActivity::class.java.simpleName

    private var player: PlayerView? = null

    private lateinit var mContext: Context

    /**
     * Stays null until the preview URL event arrives; both the local player and playNew read it.
     */
    private var intentScreenUrl: String? = null

    /**
     * Also serves as the SPCache key, and as the key prefix, for the cast and seek markers.
     * Because of the !! in init, launching without a "video_name" extra throws there.
     */
    private var intentName: String? = null

    /**
     * Kept in a field so onDestroy can unregister the same instance that registerReceivers
     * registered.
     */
    private var mTransportStateBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Added to the Cling registry in onServiceConnected; its add and remove callbacks do nothing
     * here.
     */
    private val mBrowseRegistryListener = BrowseRegistryListener()

    /**
     * One shared instance: InnerHandler writes its currentState, and the ClingDevice handler reads
     * it to choose between playNew and play.
     */
    private val mClingPlayControl = ClingPlayControl()

    /**
     * Created during construction, so it uses the looper of the thread that builds the activity;
     * broadcast states and cast failures are posted to it.
     */
    private val mHandler: Handler = InnerHandler()

    /**
     * One picker instance is shown by both the cast icon and the change-device text, and the
     * ClingDevice handler dismisses it.
     */
    private val mbottomMenuFragment = SelectScreenDeviceFragment()

    private var mVideoPlayerMoreFragment = ResourceVideoPlayerMoreFragment()

    override fun createPresent(): MinePresenter {
        TODO("Not yet implemented")
    }

    /**
     * Registering with EventBus first means the subscriber is in place before the preview request
     * that leads to GetPreViewUrlEvent.
     */
    override fun init() {
        EventBus.getDefault().register(this)
        mContext = this

        // requestVideoUrl applies !! and toInt to this value, so a missing or non-numeric
        // "resourceId" extra throws.
        val resourceId = intent.getStringExtra("resourceId")
        requestVideoUrl(resourceId)
        val index = intent.getIntExtra("index", 0)
        intentName = intent.getStringExtra("video_name")
        // Records which video is current; the device and progress handlers ignore events whenever
        // this value no longer equals intentName.
        SPCache.getInstance().putString("video_play_name",intentName!!)
        val tvScreenName: TextView = findViewById(R.id.tv_screen_name)
        tvScreenName.text = intentName
        // toString on a missing "data" extra passes the literal text "null" rather than failing.
        mVideoPlayerMoreFragment.setVideoData(intent.getStringExtra("data").toString(),index)
        findViewById<ImageView>(R.id.app_video_screen).setOnClickListener {
            mbottomMenuFragment.show(supportFragmentManager, "")
        }
        findViewById<ImageView>(R.id.iv_video_detail).setOnClickListener {
            mVideoPlayerMoreFragment.show(supportFragmentManager, "")
        }


        // Binding only starts the connection; device search begins later, in onServiceConnected.
        bindServices()
        registerReceivers()
        mBrowseRegistryListener.setOnDeviceListChangedListener(object : DeviceListChangedListener {
            override fun onDeviceAdded(device: IDevice<*>) {
            }

            override fun onDeviceRemoved(device: IDevice<*>) {
            }
        })

        //点击切换设备
        findViewById<TextView>(R.id.tv_change_device).setOnClickListener {
            mbottomMenuFragment.show(supportFragmentManager, "")
        }
        //点击退出投放
        findViewById<TextView>(R.id.tv_exit_screen).setOnClickListener {
            // Clearing the marker lets the next ClingDevice event call playNew again for this
            // video.
            SPCache.getInstance().putString(intentName!!,"")
            // The result is only logged; the view switches back when a stopped broadcast reaches
            // the handler as message 163.
            mClingPlayControl.stop(object : ControlCallback<Any> {
                override fun success(response: IResponse<Any>?) {
                    Log.e(TAG, "stop success")
                }

                override fun fail(response: IResponse<Any>?) {
                    Log.e(TAG, "stop fail")
                }
            })
        }

    }

    /**
     * 获取视频的浏览url
     */
    private fun requestVideoUrl(resourceId: String?) {
        // Nothing is returned here; the URL arrives later through GetPreViewUrlEvent.
        val mResourceMediaModel = ResourceMediaPlayerModel()
        mResourceMediaModel.getPreviewUrl(resourceId!!.toInt())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GetPreViewUrlEvent) {
        // Every event of this type builds a new PlayerView over the decor view and starts playback
        // from the received URL.
        intentScreenUrl = event.urls
        val intentScreenPicture = intent.getStringExtra("video_picture")
        val intentScreenName = intent.getStringExtra("video_name")
        val llPlayerContent: RelativeLayout = findViewById(R.id.app_video_box)
        llPlayerContent.visibility = View.VISIBLE
        player = PlayerView(this, window?.decorView, 0)
            .setTitle(intentScreenName)
            .setProcessDurationOrientation(1)
            .setScaleType(0)
            .hideRotation(true)
            .hideSteam(true)
            .forbidTouch(false)
            .hideCenterPlayer(false).hideMenu(true)
            .showThumbnail(object : OnShowThumbnailListener {
                override fun onShowThumbnail(ivThumbnail: ImageView?) {
                    val mHost =
                        "http://" + SPCache.getInstance().getString("hostIp")
                    Glide.with(this@ResourceVideoPlayerActivity)
                        .load(mHost + intentScreenPicture)
                        .into(ivThumbnail!!)
                }
            })

            .setPlaySource(intentScreenUrl)
            .setPlayerBackListener(object : OnPlayerBackListener {
                override fun onPlayerBack() {
                    // The player's own back control closes the whole activity.
                    finish()
                }

            }).startPlay()
    }

    private fun bindServices() {
        val upnpServiceIntent =
            Intent(this@ResourceVideoPlayerActivity, ClingUpnpService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; setup continues in
        // mUpnpServiceConnection.
        bindService(
            upnpServiceIntent,
            mUpnpServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    private fun registerReceivers() {
        mTransportStateBroadcastReceiver = TransportStateBroadcastReceiver()
        val transportStateFilter = IntentFilter()
        // Each of the four actions maps to one handler message, 161 to 164, in
        // TransportStateBroadcastReceiver.
        transportStateFilter.addAction("com.zane.androidupnpdemo.action.playing")
        transportStateFilter.addAction("com.zane.androidupnpdemo.action.paused_playback")
        transportStateFilter.addAction("com.zane.androidupnpdemo.action.stopped")
        transportStateFilter.addAction("com.zane.androidupnpdemo.action.transitioning")
        registerReceiver(mTransportStateBroadcastReceiver, transportStateFilter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(device: ClingDevice) {
        mbottomMenuFragment.dismiss()
        val tvScreenPlayingName: TextView = findViewById(R.id.tv_screen_playing_name)
        tvScreenPlayingName.visibility = View.VISIBLE
        tvScreenPlayingName.text = "正在“${device.device.details.friendlyName}”中播放"
        if (Utils.isNull(device)) {
            return
        }
        // Set on the singleton so that the control commands below go to this renderer.
        val mClingManager = ClingManager.getInstance()
        mClingManager.selectedDevice = device
        // 3 为停止状态
        if (mClingPlayControl.currentState == 3) {

            // Events are ignored when a later-opened video has replaced "video_play_name".
            if (SPCache.getInstance().getString("video_play_name") != intentName) {
                return
            }
            // The key equal to the video name is a once-only marker. After the first playNew for a
            // name, later device events skip playNew until a failed cast, exiting the cast or
            // onDestroy clears the marker.
            if(SPCache.getInstance().getString(intentName!!)=="1"){
                return
            }
            SPCache.getInstance().putString(intentName!!,"1")
            // After a successful playNew, the transport and rendering services are registered, and
            // the renderer seeks to the local player's position so the cast resumes where local
            // playback was.
            mClingPlayControl.playNew(intentScreenUrl, object : ControlCallback<Any> {
                override fun success(response: IResponse<Any>?) {
                    ClingManager.getInstance().registerAVTransport(mContext)
                    ClingManager.getInstance().registerRenderingControl(mContext)
                    seekDlanScreen(player!!.currentProgress)
                }

                override fun fail(response: IResponse<Any>?) {
                    // Clearing the marker on failure lets a later device selection retry; message
                    // 165 shows the error toast.
                    SPCache.getInstance().putString(intentName!!,"")
                    ClingManager.getInstance().registerAVTransport(mContext)
                    mHandler.sendEmptyMessage(165)
                }
            })
        } else {
            // Any state other than 3, such as 1 or 2 set by the handler, sends only play, so the
            // renderer resumes its current media instead of loading the URL again.
            mClingPlayControl.play(object : ControlCallback<Any> {
                override fun success(response: IResponse<Any>?) {}
                override fun fail(response: IResponse<Any>?) {
                    mHandler.sendEmptyMessage(165)
                }
            })
        }
    }

    /**
     * Fire-and-forget: both callbacks ignore the result.
     */
    fun  seekDlanScreen(progress: Int){
        mClingPlayControl.seek(progress,object : ControlCallback<Any>{
            override fun success(response: IResponse<Any>) {
            }

            override fun fail(response: IResponse<Any>) {
            }

        })
    }

    /**
     * true hides the local player and shows the cast panel, false does the reverse; the handler
     * calls it on messages 161 and 163.
     */
    private fun isShowScreenView(isShow: Boolean) {
        if (isShow) {
            val rlPlayContent: RelativeLayout = findViewById(R.id.rl_player_content)
            rlPlayContent.visibility = View.GONE
            val rlScreenContent: ConstraintLayout = findViewById(R.id.rl_screen_content)
            rlScreenContent.visibility = View.VISIBLE
        } else {
            val rlScreenContent: ConstraintLayout = findViewById(R.id.rl_screen_content)
            rlScreenContent.visibility = View.GONE
            val rlPlayContent: RelativeLayout = findViewById(R.id.rl_player_content)
            rlPlayContent.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(control: VideoProgressBean) {

        // Recorded before the checks below, so even an ignored progress value becomes the one
        // onDestroy clears.
        mScanProgress =  control.progress
        if (SPCache.getInstance().getString("video_play_name") != intentName) {
            return
        }
        // The key joins the name and the progress, so name "Lesson" and progress 1200 give
        // "Lesson1200"; a repeat of the same progress is dropped until onDestroy resets that key.
        if(SPCache.getInstance().getString("${intentName!!}${control.progress}")=="1"){
            return
        }
        SPCache.getInstance().putString("${intentName!!}${control.progress}","1")
        // Remembered so onDestroy can reset this key.
        mSeekProgresses.add(control.progress)
        // The seek goes to whichever renderer ClingManager currently has selected; the result is
        // ignored.
        mClingPlayControl.seek(control.progress, object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>) {
            }

            override fun fail(response: IResponse<Any>) {}
        })
    }

    override fun onPause() {
        super.onPause()
        // Lifecycle calls are forwarded so the player can pause and resume with the activity; the
        // null-safe call covers the time before the URL event arrives.
        player?.onPause()
    }

    override fun onResume() {
        super.onResume()
        player?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering from EventBus here stops any further URL, device or progress events from
        // reaching this instance while it is torn down.
        EventBus.getDefault().unregister(this)
        player?.onDestroy()
        mClingPlayControl.stop(object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>?) {
                Log.e(TAG, "stop success")
            }

            override fun fail(response: IResponse<Any>?) {
                Log.e(TAG, "stop fail")
            }
        })
        // Pending messages are dropped so none of them update views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
        unbindService(mUpnpServiceConnection)
        unregisterReceiver(mTransportStateBroadcastReceiver)
        // Both singletons are torn down after the service is unbound.
        ClingManager.getInstance().destroy()
        ClingDeviceList.getInstance().destroy()
        // These markers are cleared so reopening the same video can cast and seek again. The
        // keys for every forwarded progress are reset.
        SPCache.getInstance().putString(intentName!!,"")
        // If no progress event ever arrived, mScanProgress is null and the key becomes the name
        // followed by the text "null".
        SPCache.getInstance().putString("${intentName}${mScanProgress}","")
        for (progress in mSeekProgresses) {
            SPCache.getInstance().putString("${intentName}${progress}","")
        }
    }

    /**
     * Progress values whose seek keys were set in this session.
     */
    private val mSeekProgresses = mutableSetOf<Int>()

    /**
     * Last progress received from any VideoProgressBean event, whether or not it was forwarded.
     */
    private var mScanProgress:Int? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player?.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // When the player reports that it handled back, the activity stays open; otherwise the
        // default back behaviour runs.
        if (player?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_player_screen
    }
    private val mUpnpServiceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            // The binder is cast to the service's LocalBinder to reach the service instance.
            val mClingUpnpService = service as ClingUpnpService.LocalBinder
            val mUpnpService = mClingUpnpService.service
            val mClingManager = ClingManager.getInstance()
            mClingManager.setUpnpService(mUpnpService)
            // Each connection installs a new DeviceManager and attaches the browse listener before
            // the search starts.
            mClingManager.deviceManager = DeviceManager()
            mClingManager.registry.addListener(mBrowseRegistryListener)
            //Search on service created.
            mClingManager.searchDevices()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Only the service reference is cleared; the listener stays attached to the registry.
            ClingManager.getInstance().setUpnpService(null)
        }
    }

    inner class InnerHandler : Handler() {

        /**
         * Message codes 161 to 164 come from TransportStateBroadcastReceiver, and 165 comes from
         * the failure callbacks of playNew and play.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                161 -> {
                    Log.i(TAG, "Execute PLAY_ACTION")
                    ToastUtil.getInstance().show("正在投放")
                    // Pause writes state 2 and stop writes state 3; state 3 is the value that
                    // makes the next device event call playNew.
                    mClingPlayControl.currentState = 1
                    isShowScreenView(true)
                }
                162 -> {
                    Log.i(TAG, "Execute PAUSE_ACTION")
                    mClingPlayControl.currentState = 2
                }
                163 -> {
                    Log.i(TAG, "Execute STOP_ACTION")
                    mClingPlayControl.currentState = 3
                    isShowScreenView(false)
                }
                164 -> {
                    Log.i(TAG, "Execute TRANSITIONING_ACTION")
                    ToastUtil.getInstance().show("正在连接")
                }
                165 -> {
                    Log.e(TAG, "Execute ERROR_ACTION")
                    ToastUtil.getInstance().show("投放失败")
                }
                else -> {
                }
            }
        }
    }

    inner class TransportStateBroadcastReceiver : BroadcastReceiver() {
        /**
         * Each recognised transport action is posted to mHandler, so every state change goes
         * through InnerHandler; unknown actions are only logged.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.e(TAG, "Receive playback intent:$action")
            if ("com.zane.androidupnpdemo.action.playing" == action) {
                mHandler.sendEmptyMessage(161)
            } else if ("com.zane.androidupnpdemo.action.paused_playback" == action) {
                mHandler.sendEmptyMessage(162)
            } else if ("com.zane.androidupnpdemo.action.stopped" == action) {
                mHandler.sendEmptyMessage(163)
            } else if ("com.zane.androidupnpdemo.action.transitioning" == action) {
                mHandler.sendEmptyMessage(164)
            }
        }
    }
}
