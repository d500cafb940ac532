/*
 * Drives the start-broadcast screen from the model's StreamLiveBroadcastEvent posts, which are
 * received on the main thread. Status 0 stores the broadcast id and runs a countdown before
 * streaming to the returned address, while statuses 1 and 2 finish the activity.
 * startLiveBroadcastTime then shows the elapsed time every second and polls for deletion, closing
 * the broadcast after three hours. close() cancels the elapsed-time Timer and both named
 * NotifyTimer tasks.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.StreamLiveBroadcastEvent
import com.branevia.futureclassroom.utils.StringUtil
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.branevia.futureclassroom.utils.timer.Timer as NotifyTimer

class StartBroadcastPresenter(mView: StartBroadcastContract.IStartBroadcastView) :
    BasePresenter<StartBroadcastContract.IStartBroadcastView, StartBroadcastContract.IStartBroadcastModel>(mView, true) {

    init {
        // The model is set in init, so the mModel?. calls below are not skipped.
        mModel = StartBroadcastModel()
    }

    var mView: StartBroadcastContract.IStartBroadcastView = mView

    /**
     * 是否正在开播
     */
    var mIsStartBroadcasting: Boolean = false

    /**
     * 是否正在开播中
     */
    var mIsStarting: Boolean = false

    /**
     * 是否保存录像
     */
    var mIsSaveVideo: Boolean = false

    /**
     * 开报报名
     */
    var mStartBroadcastName: String = ""

    /**
     * 直播基础时间
     */
    var mTime: Int = 0

    /**
     * 直播录制时间
     */
    var mLiveBroadcastTime: Int = 0

    /**
     * 发送准备参数 直播名称
     */
    fun liveBroadcastReady(name: String) {
        mModel?.liveBroadcastReady(name)
    }

    /**
     * 录制的id
     */
    private var mId = 0

    /**
     * 关闭直播
     */
    fun closeLiveBroadcast() {
        // mId stays 0 until a status-0 event arrives, so closing before then sends id 0.
        mModel?.closeLiveBroadcast(mId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StreamLiveBroadcastEvent) {
        when (event.status) {
            0 -> {
                mIsStarting = true
                mId = event.id
                mView.readyLiveBroadcastView(event.name)
                // The countdown ticks every 1000 ms for 3000 ms. Its start calls setTime(0), each
                // tick calls setTime(1), and on completion it calls setTime(2) and starts
                // streaming to stream_addr.
                NotifyTimer.addIntervalExactlyNotify("readyLiveBroadcast", 1000, 3000, TimeUnit.MILLISECONDS)
                    .event({
                        setTime(0)
                    }, { _, _ ->
                        setTime(1)
                    }, { _ ->
                        setTime(2)
                        mView.startLiveBroadcasting(event.stream_addr)
                    })
                    .start()
            }
            // This status is posted after a successful closeLiveBroadcast request.
            1 -> {
                mIsStarting = false
                mView.activity().finish()
            }
            // This status comes from the deletion poll finding a data array.
            2 -> {
                mView.toast(mView.activity().getString(R.string.start_broadcast_was_del))
                mView.activity().finish()
            }
        }
    }

    /**
     * 录制计时
     */
    private var mTimer: Timer? = null

    /**
     * 开启直播轮询是否存在是否被删除
     */
    fun startLiveBroadcastTime() {
        // The count is reset so that a restart begins at zero.
        mLiveBroadcastTime = 0
        mTimer = Timer()
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's own thread. The post-increment makes the first
                // value shown 0, then 1, and so on.
                mView.liveBroadcastTime(StringUtil.getLiveBroadcastTime(mLiveBroadcastTime++))
            }
        }, 0, 1000)
        // The poll runs every 5 seconds for 3 * 60 * 60 = 10800 seconds, which is three hours.
        // Each tick checks for deletion, and completion closes the broadcast.
        NotifyTimer.addIntervalExactlyNotify(
            "listenerLiveBroadcast",
            5,
            3 * 60 * 60,
            TimeUnit.SECONDS
        ).event({
        }, { _, _ ->
            mModel?.getLiveBroadcastUrl(true)
        }, { _ ->
            // complete
            closeLiveBroadcast()
        }).start()
    }

    /**
     * Index 0 sets the count to 3 and shows it without decrementing, so the next call shows 3
     * again. Indexes 1 and 2 show the value, then decrement it, for example 3 then 2.
     */
    private fun setTime(index: Int) {
        if (index == 0) {
            mTime = 3
        }
        mView.readyTimeView(mTime)
        if (index == 1 || index == 2) {
            mTime--
        }
    }

    fun close() {
        if (mTimer != null) {
            mTimer?.cancel()
        }
        // The names must match the ones passed to addIntervalExactlyNotify. mTimer is cancelled
        // but not set to null.
        NotifyTimer.removeContains("readyLiveBroadcast")
        NotifyTimer.removeContains("listenerLiveBroadcast")
    }
}
