/*
 * Runs an audio player screen that shows the current track, drives a spinning-disc and tone-arm
 * animation, and can cast playback to a classroom device. Taps and seek-bar drags go to
 * ResourceMediaPlayerPresenter, which reports back through the IResourceView methods here to
 * update names, icons, times and progress. While casting, a Timer polls DlanScreenHandler for the
 * remote position every second and mirrors it on a second progress panel, asking the presenter for
 * the next track when the position reaches the duration. mIsScreen, set only by updateScreenIcon,
 * decides which panel is visible and keeps the user from leaving the screen until casting stops.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlReceiveCallback
import com.branevia.android_upnp_clinglibrary.screen.entity.IResponse
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.SecToTime
import com.blankj.utilcode.util.SizeUtils
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.logI

import java.util.Timer
import java.util.TimerTask

import org.fourthline.cling.support.model.PositionInfo

class ResourceMediaPlayerActivity : BaseActivity<ResourceMediaPlayerPresenter>(),
    ResourceMediaPlayerContract.IResourceView {
    private var resourceData: String? = null
    private var resourceListData: String? = null
    private var mDiscAnim: ObjectAnimator? = null
    private var mPoleAnim: ObjectAnimator? = null
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Starts true, so the first tap on the play/pause button calls pauseMusic; the click handler
     * and the presenter callbacks updatePlayStatus and updatePauseStatus all write it.
     */
    private var mIsPlaying = true
    /**
     * Read once from the "index" extra (default 0) and never changed afterwards; it is only handed
     * to the more-options fragment with each track shown.
     */
    private var index = 0
    private var mIsScreen = false
    /**
     * Timer period and first delay in ms: polling starts 100 ms after casting begins and repeats
     * every 1000 ms.
     */
    private var PERIOD = 1000
    private var DELAY = 100
    /**
     * Created once per activity and shown again on every tap of the more button, so setResData on
     * it always holds the latest track.
     */
    private var mMediaPlayerMoreFragment = MediaPlayerMoreFragment()

    override fun getLayoutId(): Int {
        return R.layout.activity_resource_media_player
    }

    override fun createPresent(): ResourceMediaPlayerPresenter {
        return ResourceMediaPlayerPresenter(this)
    }


    override fun init() {
        // Both "data" and "listData" extras must be present, because the !! in the next call
        // throws if either is missing.
        resourceData = intent.getStringExtra("data")
        resourceListData = intent.getStringExtra("listData")
        index = intent.getIntExtra("index", 0)
        presenter.initData(resourceData!!, resourceListData!!)

        // The arm animation is built and started right away, turning the arm to -50 degrees; the
        // disc animation is only built here and begins when the presenter calls isStartAnim(true).
        poleRotate(findViewById<ImageView>(R.id.iv_pole))
        discrotate(findViewById(R.id.iv_disc))

        //点击播放或者暂停
        findViewById<ImageView>(R.id.iv_play_or_stop).setOnClickListener {
            // Only the flag flips here; the button icon changes when the presenter calls
            // updatePlayStatus or updatePauseStatus.
            if (mIsPlaying) {
                presenter.pauseMusic()
                mIsPlaying = false
            } else {
                presenter.playMusic()
                mIsPlaying = true
            }
        }
        //点击上一首
        findViewById<ImageView>(R.id.iv_pre).setOnClickListener {
            // A tap that AppUtil.isFastClick flags is dropped with a toast, so the track is not
            // switched twice in quick succession.
            if (AppUtil.isFastClick()) {
                ToastUtil.show(R.string.fast_click_tips)
                return@setOnClickListener
            }
            presenter.playPreMusic()
        }
        //点击下一首
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            if (AppUtil.isFastClick()) {
                ToastUtil.show(R.string.fast_click_tips)
                return@setOnClickListener
            }
            presenter.playNextMusic()
        }
        //进度条拖拽监听
        findViewById<SeekBar>(R.id.sb_progress)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Seeking is sent only when the finger lifts, so a drag produces one presenter
                    // call rather than one per progress step.
                    presenter.mediaProgressDrag(seekBar!!.progress)
                }
            })
        //点击更多
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            mMediaPlayerMoreFragment.show(supportFragmentManager, "")
        }
        //点击投屏
        findViewById<ImageView>(R.id.iv_screen).setOnClickListener {
            if (!mIsScreen) {
                // Casting can start only when a classroom is selected (nonzero id) and the device
                // type is one of the listed models; the result arrives later through
                // updateScreenIcon, which sets mIsScreen.
                if (GlobalData.currentClassroomID != 0 && ((GlobalData.deviceType == "TS-9220") || (GlobalData.deviceType == "TS-9260") || (GlobalData.deviceType == "TS-9230P") || (GlobalData.deviceType == "TS-9230P2") || (GlobalData.deviceType == "TS-9230U") || (GlobalData.deviceType == "TS-9230S1") || (GlobalData.deviceType == "TS-9230S2"))) {
                    presenter.clickScreen(supportFragmentManager)
                } else {
                    ToastUtil.show(R.string.no_screenable_classrooms)
                }
            } else {
                presenter.stopScreen()
            }
        }

        // Paired with DlanScreenHandler.onDestroy in onDestroy, which releases what is bound and
        // registered here.
        DlanScreenHandler.getInstance().bindServices(this)
        DlanScreenHandler.getInstance().registerReceivers()
        //退出
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            // While casting, the exit button only shows a toast; casting must be stopped first.
            if (mIsScreen) {
                ToastUtil.show(R.string.screen_finish_tips)
            } else {
                finish()
            }
        }

        findViewById<SeekBar>(R.id.sb_dlan_progress)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                    // Unlike the local bar, drags on the cast bar pass the fast-click guard before
                    // sending the same mediaProgressDrag call.
                    if (AppUtil.isFastClick()) {
                        ToastUtil.show(R.string.fast_click_tips)
                        return
                    }

                    presenter.mediaProgressDrag(seekBar!!.progress)
                    logI(
                        "seek_progress===", seekBar.progress.toString()
                    )
                }
            })
    }

    override fun updateMusicName(bean: ResourceBean) {
        findViewById<TextView>(R.id.tv_music_file_name)
            .text = bean.name
        mMediaPlayerMoreFragment.setResData(bean, index)
    }

    /**
     * Called by the presenter; keeps mIsPlaying in step with playback so the next tap on the
     * button picks the right action.
     */
    override fun updatePlayStatus() {
        mIsPlaying = true
        findViewById<ImageView>(R.id.iv_play_or_stop)
            .setImageResource(R.drawable.ic_guangbo_but_play_defalut)
    }

    override fun updatePauseStatus() {
        mIsPlaying = false
        findViewById<ImageView>(R.id.iv_play_or_stop)
            .setImageResource(R.drawable.ic_guangbo_but_zanting_defalut)
    }

    /**
     * Starting reverses the arm from -50 back to 0 degrees and resumes the disc if it is already
     * running, otherwise starts it from 0; stopping swings the arm to -50 again and ends the disc
     * animation.
     */
    override fun isStartAnim(isStart: Boolean) {
        if (isStart) {
            mPoleAnim?.reverse()
            if (mDiscAnim!!.isRunning) {
                mDiscAnim?.resume()
            } else {
                mDiscAnim!!.start()
            }
        } else {
            mPoleAnim?.start()
            mDiscAnim?.end()
        }
    }

    override fun updateProgress(progress: Int) {
        findViewById<SeekBar>(R.id.sb_progress)
            .progress = progress
    }

    override fun updateTotalTime(totalTimeStr: String) {
        findViewById<TextView>(R.id.tv_broadcast_total_time)
            .text = totalTimeStr
    }

    override fun updateCurrentTime(currentTimeStr: String) {
        findViewById<TextView>(R.id.tv_broadcast_playing_time)
            .text = currentTimeStr
    }

    /**
     * Both bars share one maximum, so a value from either can go to mediaProgressDrag on the same
     * scale.
     */
    override fun setMaxProgress(maxProgress: Int) {
        findViewById<SeekBar>(R.id.sb_progress)
            .max = maxProgress
        findViewById<SeekBar>(R.id.sb_dlan_progress)
            .max = maxProgress
    }

    /**
     * True switches to casting mode: the cast panel replaces the local progress panel and polling
     * begins; false hides it, stops polling and resets the cast bar and times, so a later cast
     * starts from zero.
     */
    override fun updateScreenIcon(success: Boolean) {
        mIsScreen = success
        if (success) {
            findViewById<ImageView>(R.id.iv_screen)
                .setImageDrawable(getDrawable(R.drawable.ic_bofang_icon_toupingb_no))
            findViewById<TextView>(R.id.tv_cycles)
                .visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_media_progress)
                .visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_dlan_progress)
                .visibility = View.VISIBLE
            getPositionInfo()
        } else {
            findViewById<ImageView>(R.id.iv_screen)
                .setImageDrawable(getDrawable(R.drawable.ic_bofang_icon_toupingb_des))
            findViewById<TextView>(R.id.tv_cycles)
                .visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_media_progress)
                .visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_dlan_progress)
                .visibility = View.GONE
            gcTimer()
            findViewById<SeekBar>(R.id.sb_dlan_progress)
                .progress = 0
            findViewById<TextView>(R.id.tv_dlan_playing_time)
                .text = "00:00"
            findViewById<TextView>(R.id.tv_dlan_total_time)
                .text = "00:00"
        }
    }

    fun getPositionInfo() {
        // A new Timer is created on each call, after gcTimer cancels the earlier one; gcTimer also
        // runs when casting ends and at destroy.
        gcTimer()
        mTimer = Timer()
        // The task runs on the Timer's own thread rather than the UI thread, so every view update
        // inside receive is posted with runOnUiThread.
        mTimerTask = object : TimerTask() {

            override fun run() {
                logI("TimerTask===", "run ")
                DlanScreenHandler.getInstance().getClingInstance()
                    .getPositionInfo(object : ControlReceiveCallback {
                        override fun receive(response: IResponse<*>?) {
                            // The reply is cast straight to PositionInfo; a null response throws
                            // here.
                            val positionInfo = response!!.response as PositionInfo
                            runOnUiThread {
                                // The seek bar is set from relTime (the position) in ms and
                                // compared against trackDuration (the length) in ms; both come
                                // from the same PositionInfo reply.
                                val progress =
                                    SecToTime().getsecondByData(positionInfo.relTime)
                                val duration =
                                    SecToTime().getsecondByData(positionInfo.trackDuration)
                                // When trackDuration parses to zero, this returns before anything
                                // else, because any progress is >= 0 and would otherwise request
                                // the next track on every poll.
                                if (duration == 0L) {
                                    return@runOnUiThread
                                }
                                logI(
                                    "current_progress===",
                                    "progress: $progress duration: $duration"
                                )
                                findViewById<SeekBar>(R.id.sb_dlan_progress)
                                    .progress = progress.toInt()
                                // Times come as HH:MM:SS; when the hour part is 00 the first three
                                // characters are cut, so "00:03:25" shows as "03:25" while
                                // "01:02:03" is kept whole.
                                if (positionInfo.relTime.substring(0, 2).toInt() > 0) {
                                    findViewById<TextView>(R.id.tv_dlan_playing_time)
                                        .text = positionInfo.relTime
                                } else {
                                    findViewById<TextView>(R.id.tv_dlan_playing_time)
                                        .text = positionInfo.relTime.substring(3)
                                }
                                if (positionInfo.trackDuration.substring(0, 2).toInt() > 0) {
                                    findViewById<TextView>(R.id.tv_dlan_total_time)
                                        .text = positionInfo.trackDuration
                                } else {
                                    findViewById<TextView>(R.id.tv_dlan_total_time)
                                        .text = positionInfo.trackDuration.substring(3)
                                }

                                // Reaching the end of the track on the remote device asks the
                                // presenter to move on; the check repeats on every poll.
                                if (progress>=duration) {
                                    mPresenter?.tryingScreenPlayNextMusic()
                                }
                            }
                        }

                        override fun success(response: IResponse<*>?) {

                        }

                        override fun fail(response: IResponse<*>?) {

                        }
                    })
            }
        }
        // Runs every PERIOD ms after an initial DELAY ms until gcTimer cancels it.
        mTimer!!.schedule(mTimerTask, DELAY.toLong(), PERIOD.toLong())
    }

    override fun disconnectMsg(status: Int) {

    }

    override fun playFirstOrLastSong(isFirst: Boolean) {
        if (isFirst) {
            // Toasts telling the user this is already the first track, or already the last.
            ToastUtil.show("已经是第一首")
        } else {
            ToastUtil.show("已经是最后一首")
        }
    }

    override fun activity(): Activity {
        TODO("Not yet implemented")
    }

    override fun toast(hint: String) {
        TODO("Not yet implemented")
    }

    /**
     * 唱针头动画
     */
    fun poleRotate(srcView: View) {

        // The arm turns about a pivot 13 dp from its top-left corner, over 300 ms at constant
        // speed.
        mPoleAnim = ObjectAnimator.ofFloat(srcView, "rotation", 0f, -50f)
        srcView.pivotX = SizeUtils.dp2px(13f).toFloat()
        srcView.pivotY = SizeUtils.dp2px(13f).toFloat()
        mPoleAnim!!.duration = 300
        mPoleAnim!!.interpolator = LinearInterpolator()
        mPoleAnim!!.start()
    }

    /**
     * 唱片旋转动画
     */
    fun discrotate(srcView: View) {
        // One full turn every 4.5 s, repeating without end until it is paused, ended or cancelled.
        mDiscAnim = ObjectAnimator.ofFloat(srcView, "rotation", 0f, 360f)
        mDiscAnim!!.duration = 4500 //旋转周期
        mDiscAnim!!.interpolator = LinearInterpolator() //匀速
        mDiscAnim!!.repeatCount = ObjectAnimator.INFINITE //循环播放
    }

    override fun onDestroy() {
        // Tears down in reverse of init: presenter, both animators, the polling timer, then the
        // casting handler bound in init.
        super.onDestroy()
        presenter.onDestroy()
        mDiscAnim?.cancel()
        mDiscAnim = null
        mPoleAnim?.cancel()
        mPoleAnim = null
        gcTimer()
        DlanScreenHandler.getInstance().onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed (returns true) while casting so the screen stays open; otherwise the
        // activity finishes and the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            if (mIsScreen) {
                ToastUtil.show(R.string.screen_finish_tips)
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun gcTimer() {
        // Does nothing when no timer exists, so it can be called repeatedly; getPositionInfo sets
        // the task together with the timer, so the task is non-null here too.
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
            mTimerTask!!.cancel()
            mTimerTask = null
        }
    }
}
