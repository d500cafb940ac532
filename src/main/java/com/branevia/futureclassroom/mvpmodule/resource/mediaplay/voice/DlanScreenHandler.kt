/*
 * Process-wide singleton that casts media to DLNA renderers through the Cling UPnP library.
 * bindServices binds ClingUpnpService, and once it connects the ServiceConnection hands it to
 * ClingManager, attaches the registry listener and starts a device search. startDlanScreen selects
 * a device and sends a URL to the shared ClingPlayControl, then matches the renderer to the local
 * player's position. Transport-state broadcasts reach the receiver added by registerReceivers and
 * become mHandler messages 161–165, which set the control state, post events or show toasts. Calls
 * must run bindServices, then registerReceivers, then onDestroy, which releases the binding,
 * receiver and Cling singletons.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message

import com.branevia.android_upnp_clinglibrary.screen.control.ClingPlayControl
import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlCallback
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDeviceList
import com.branevia.android_upnp_clinglibrary.screen.entity.IResponse
import com.branevia.android_upnp_clinglibrary.screen.listener.BrowseRegistryListener
import com.branevia.android_upnp_clinglibrary.screen.service.ClingUpnpService
import com.branevia.android_upnp_clinglibrary.screen.service.manager.ClingManager
import com.branevia.android_upnp_clinglibrary.screen.service.manager.DeviceManager
import com.branevia.android_upnp_clinglibrary.screen.util.Utils
import com.branevia.futureclassroom.mvpmodule.resource.mediaplay.bean.MusicScreenSuccessEvent
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.utils.ToastUtil

import org.greenrobot.eventbus.EventBus

/**
 * @function：dlan投屏的处理器
 */
class DlanScreenHandler private constructor() {

    private val TAG = DlanScreenHandler::class.java.simpleName
    companion object{
        /**
         * SYNCHRONIZED lazy creation keeps one instance even if the first getInstance calls race
         * on several threads, so every field below lives until the process ends.
         */
        private val sharedHandler: DlanScreenHandler by lazy(mode=LazyThreadSafetyMode.SYNCHRONIZED) {
            DlanScreenHandler()
        }

        fun getInstance(): DlanScreenHandler = sharedHandler
    }
    /**
     * Set by bindServices and cleared by onDestroy; registerReceivers and onDestroy dereference it with !!, so
     * bindServices must run first. The playNew callbacks do nothing once it is cleared.
     */
    private var mActivity: Activity?=null//activity

    private var mTransportStateBroadcastReceiver: BroadcastReceiver? = null//广播接收器
    /**
     * Created once with the singleton and never replaced, so a later bindServices reuses this
     * listener and the control below.
     */
    private var mBrowseRegistryListener: BrowseRegistryListener = BrowseRegistryListener()
    private var mClingPlayControl: ClingPlayControl = ClingPlayControl()

    /**
     * 服务连接
     */
    private val mUpnpServiceConnection = object : ServiceConnection {
        // Clears the service held by ClingManager, so it no longer points at a service that has
        // gone.
        override fun onServiceDisconnected(className: ComponentName) {
            ClingManager.getInstance().setUpnpService(null)
        }

        // The service and device manager are set first; the listener is added before searchDevices
        // so devices answering the search reach mBrowseRegistryListener.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val localBinder = service as ClingUpnpService.LocalBinder
            val clingUpnpService = localBinder.getService()
            val clingManager = ClingManager.getInstance()
            clingManager.setUpnpService(clingUpnpService)
            clingManager.setDeviceManager(DeviceManager())
            //订阅得到新设备的广播
            clingManager.registry.addListener(mBrowseRegistryListener)
            //广播扫描所有设备
            clingManager.searchDevices()
        }
    }

    fun bindServices(activity: Activity){
        mActivity = activity
        //绑定服务
        val intent = Intent(activity, ClingUpnpService::class.java)
        // BIND_AUTO_CREATE starts ClingUpnpService if it is not running; the connection callback
        // above runs later, not inside this call.
        activity.bindService(intent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 注册播放状态更新广播接收器
     */
    fun registerReceivers() {
        // Each of the four actions below maps to one message, 161 to 164, in
        // TransportStateBroadcastReceiver.
        mTransportStateBroadcastReceiver = TransportStateBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.zane.androidupnpdemo.action.playing")
        intentFilter.addAction("com.zane.androidupnpdemo.action.paused_playback")
        intentFilter.addAction("com.zane.androidupnpdemo.action.stopped")
        intentFilter.addAction("com.zane.androidupnpdemo.action.transitioning")
        mActivity!!.registerReceiver(mTransportStateBroadcastReceiver, intentFilter)
    }

    /**
     * 开启投屏
     *
     * @param url  要投屏的地址
     * @param device        投屏到的设备
     */
    fun startDlanScreen(
        url: String, device: ClingDevice, player: VoicePlayer) {
        // A null device returns silently: nothing is selected, nothing is played and no event is
        // posted.
        if (Utils.isNull(device)) {
            return
        }

        val clingManager = ClingManager.getInstance()
        clingManager.setSelectedDevice(device)
        // Called before playNew; its return value is not used here.
        mClingPlayControl.getCurrentState()
        mClingPlayControl.playNew(url, object :
            ControlCallback<Any> {
            // On success, transport and rendering control are registered on the stored activity,
            // the renderer seeks to the local player's current time, and true is posted.
            override fun success(response: IResponse<Any>?) {
                if (mActivity == null) return
                ClingManager.getInstance().registerAVTransport(mActivity)
                ClingManager.getInstance().registerRenderingControl(mActivity)
                if(player!=null){
                    seekDlanScreen(player.getCurrentTimeInt())//同步播放进度
                }
                EventBus.getDefault().post(MusicScreenSuccessEvent(true))
            }

            // Failure still registers transport, then sends message 165 through mHandler so the
            // error toast runs on the handler's thread instead of the callback's.
            override fun fail(response: IResponse<Any>?) {
                if (mActivity == null) return
                ClingManager.getInstance().registerAVTransport(mActivity)
                mHandler.sendEmptyMessage(165)
            }

        })
    }

    /**
     * 停止投屏
     */
    fun stopDlanScreen() {
        // Only success posts the false event; a failed stop just logs, so subscribers still see
        // casting as active.
        mClingPlayControl.stop(object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>?) {
                logE(TAG, "stop success")
                EventBus.getDefault().post(MusicScreenSuccessEvent(false))
            }

            override fun fail(response: IResponse<Any>?) {
                logE(TAG, "stop fail")
            }
        })
    }

    /**
     * Pause and play only log their results; state changes reach the app through the transport
     * broadcasts instead.
     */
    fun pauseDlanScreen() {
        mClingPlayControl.pause(object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>?) {
                logE(TAG, "stop success")
            }

            override fun fail(response: IResponse<Any>?) {
                logE(TAG, "stop fail")
            }
        })
    }

    fun playDlanScreen() {
        mClingPlayControl.play(object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>?) {
                logE(TAG, "stop success")
            }

            override fun fail(response: IResponse<Any>?) {
                logE(TAG, "stop fail")
            }
        })
    }

    /**
     * The seek result is ignored in both outcomes; progress is passed to the control unchanged.
     */
    fun seekDlanScreen(progress:Int) {
        mClingPlayControl.seek(progress,object : ControlCallback<Any> {
            override fun success(response: IResponse<Any>) {

            }

            override fun fail(response: IResponse<Any>) {

            }
        })
    }

    /**
     * Gives callers the same control instance that this handler plays, seeks and stops with.
     */
    fun getClingInstance():ClingPlayControl{
        return mClingPlayControl
    }

    /**
     * Queued messages are removed first, so no state update or toast runs after teardown; both !!
     * calls throw unless bindServices ran, and registerReceivers must have added the receiver.
     */
    fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        mActivity!!.unbindService(mUpnpServiceConnection)
        mActivity!!.unregisterReceiver(mTransportStateBroadcastReceiver)
        mActivity = null
        ClingManager.getInstance().destroy()
        ClingDeviceList.getInstance().destroy()
    }

    /**
     * 播放状态更新广播接收器
     */
    inner class TransportStateBroadcastReceiver : BroadcastReceiver() {
        /**
         * Actions other than the four registered ones fall through the when and do nothing.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            logE(TAG, "Receive playback intent:$action")
            when {
                "com.zane.androidupnpdemo.action.playing" == action -> mHandler.sendEmptyMessage(161)
                "com.zane.androidupnpdemo.action.paused_playback" == action -> mHandler.sendEmptyMessage(162)
                "com.zane.androidupnpdemo.action.stopped" == action -> mHandler.sendEmptyMessage(163)
                "com.zane.androidupnpdemo.action.transitioning" == action -> mHandler.sendEmptyMessage(164)
            }
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that first calls getInstance, and
     * messages are handled on that thread.
     */
    internal var mHandler: Handler = InnerHandler()

    // 消息：161 播放，162 暂停，163 停止，164 连接中，165 出错
    inner class InnerHandler : Handler() {
        // Example: a stopped broadcast sends 163, which sets state 3 and posts false, the same
        // event a successful stopDlanScreen posts, so subscribers may receive false twice.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                161 -> {
                    logI(TAG, "Execute PLAY_ACTION")
                    mClingPlayControl.setCurrentState(1)
                }
                162 -> {
                    logI(TAG, "Execute PAUSE_ACTION")
                    mClingPlayControl.setCurrentState(2)
                }
                163 -> {
                    logI(TAG, "Execute STOP_ACTION")
                    mClingPlayControl.setCurrentState(3)
                    EventBus.getDefault().post(MusicScreenSuccessEvent(false))
                }
                164 -> {
                    logI(TAG, "Execute TRANSITIONING_ACTION")
                    ToastUtil.show("正在连接")
                }
                165 -> {
                    logE(TAG, "Execute ERROR_ACTION")
                    ToastUtil.show("投放失败")
                }
            }
        }
    }
}
