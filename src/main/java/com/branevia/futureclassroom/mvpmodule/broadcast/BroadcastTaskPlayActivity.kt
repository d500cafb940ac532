/*
 * Shows the running broadcast task as a record player whose pole and disc animate while a task
 * plays, with a seek bar, cycle count and volume that mirror the task's reported state. init
 * registers on EventBus and asks IpWebSocketTool for task status and server terminals. A
 * GET_TASK_STATUS reply fetches the terminal list, and when a task targets a terminal of the
 * current classroom it subscribes to that task and opens the mIsAllowShowTask gate. Progress
 * reports are ignored until the gate opens. Buttons and the seek bar send pause, resume, progress
 * or stop through the presenter, and updateTaskTimesAndVolume decides whether the user may use
 * them.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetBroadcastTimesAndVolumeResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.utils.SecToTime
import com.blankj.utilcode.util.SizeUtils
import com.branevia.futureclassroom.utils.logI
import kotlinx.android.synthetic.main.activity_broadcast_task.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BroadcastTaskPlayActivity : BaseActivity<BroadcastTaskPlayPresenter>(),
    BroadcastTaskPlayContract.IBroadcastTaskPlayView {
    override fun activity(): Activity {
        return this
    }

    override fun toast(hint: String) {
        TODO("Not yet implemented")
    }


    override fun createPresent(): BroadcastTaskPlayPresenter {
        return BroadcastTaskPlayPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_broadcast_task
    }

    /**
     * Built in init by poleRotate and discrotate and nulled in onDestroy, so handlers that
     * dereference mDiscAnim with !! need init to have run first.
     */
    private var mPoleAnim: ObjectAnimator? = null
    private var mDiscAnim: ObjectAnimator? = null

    // 是否允许显示任务
    private var mIsAllowShowTask = false

    // 是否在播放任务
    private var mIsPlaying = true

    /**
     * 唱臂唱碟动画是否在播放
     */
    private var mIsAnnotationPlaying = false

    /**
     * Reports are dropped while the gate is closed. A report that arrives while the disc is not
     * spinning is taken as the start of a task: unless its status is pause, it starts the
     * animation, shows the play view and sets the button to playing. In both cases it stores the
     * task id and requests cycles and volume. Reports that arrive while the disc spins change
     * nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTaskProgress(event: BroadcastWSResponse.Report) {
        if (!mIsAllowShowTask) {
            return
        }

        if (!mDiscAnim!!.isRunning) {
            if (event.playStatus != "pause") {
                isStartAnim(true)
                isShowPlayView(true)
                updateTaskResumeStatus()
            }
            presenter.setTaskId(event.taskID!!)
            BroadcastTaskPlayModel().getBroadcastTimesAndVolume(event.taskID.toString())
        }
    }

    /**
     * Only GET_TASK_STATUS replies are handled, and other action codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskIdDetail(event: BroadcastWSResponse) {
        when (event.actioncode) {
            Config.RequestCode.GET_TASK_STATUS -> {
                var terminalArray: List<GetTerminalArray>? = null
                // Each endpoint of each task in the reply is checked against every terminal. An
                // endpoint matches when its endPointID equals a terminal's IPdevice_id and that
                // terminal's id is the current classroom, and a match subscribes the task with the
                // reply's token. Example: task 7 has endpoints A and B, the terminals are (A, room
                // 3) and (B, room 5), and the current room is 5, so only B matches and task 7 is
                // subscribed.
                Retrofit.API.getTerminalArray()
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<List<GetTerminalArray>>() {
                        override fun onSuccess(result: List<GetTerminalArray>) {
                            terminalArray = result

                            event.data!!.taskInfoArray!!.forEach { infoArray ->
                                infoArray.endpointIpList!!.forEach {
                                    for (i in terminalArray!!.indices) {
                                        if (it.endPointID == terminalArray!![i].IPdevice_id) {
                                            if (GlobalData.currentClassroomID == terminalArray!![i].id) {
                                                IpWebSocketTool.subscribeBroadcast(
                                                    event.token!!,
                                                    infoArray.taskID!!
                                                )
                                                isAllowShowTask(true)
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    })
            }
        }
    }

    /**
     * Sets the gate that onBroadcastTaskProgress and updatePlayName read, and the shown callers
     * only ever pass true.
     */
    fun isAllowShowTask(isShow: Boolean) {
        mIsAllowShowTask = isShow
    }

    /**
     * EventBus registration comes before the websocket requests, so the subscriber methods above
     * are active before any reply can be posted.
     */
    override fun init() {
        EventBus.getDefault().register(this)
        // The presenter subscribes to the terminal list reply below (broadcast permission), so it
        // is created before the requests.
        presenter

        IpWebSocketTool.getTaskStatus()
        IpWebSocketTool.getServerTerminal()

        iv_exit.setOnClickListener {
            finish()
        }

        tv_music_file_name.visibility = View.VISIBLE
        // 音乐标题选中
        tv_music_file_name.isSelected = true

        // Both animators are built here. The pole starts at once and turns from 0 to -50 degrees,
        // its resting angle, while the disc is only configured and waits for isStartAnim(true).
        poleRotate(iv_pole)
        discrotate(iv_disc)

        // 暂停或继续播报任务
        iv_broadcast_play_or_stop.setOnClickListener {
            // The local flag flips at once, before any server reply, and -1 is passed as the
            // value, unlike the seek bar, which passes a percentage.
            mIsPlaying = if (mIsPlaying) {
                presenter.controlTask("pause", -1)
                false
            } else {
                presenter.controlTask("resume", -1)
                true
            }
        }

        // 创建广播任务
        iv_add_broadcast.setOnClickListener {
            // Task creation opens only when the presenter reports broadcast permission.
            if (presenter.broadcastAuth()) {
                startActivity(
                    Intent(
                        this@BroadcastTaskPlayActivity,
                        CreatBroadcastTaskActivity::class.java
                    )
                )
            }
        }

        // 停止广播
        iv_broadcast_close.setOnClickListener {
            presenter.stopTask()
        }

        // 播放进度
        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The progress value is shown as time text through SecToTime.secToTime, both while
            // dragging and on presenter updates.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_broadcast_playing_time.text = SecToTime.secToTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tv_broadcast_playing_time.text = SecToTime.secToTime(seekBar!!.progress)
            }

            // A seek is sent only on release, as a whole percentage of max. For example, progress
            // 45 of max 180 gives 45.0 / 180 * 100 = 25.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val total = seekBar!!.max
                val progress = seekBar.progress
                presenter.controlTask("progress", (progress.toDouble() / total * 100).toInt())
            }
        })
    }

    /**
     * 唱臂旋转
     */
    fun poleRotate(srcView: View) {
        // The pivot is placed 13dp in from the top-left corner, so the arm turns about that point
        // rather than about its centre.
        mPoleAnim = ObjectAnimator.ofFloat(srcView, "rotation", 0f, -50f)
        srcView.pivotX = SizeUtils.dp2px(13f).toFloat()
        srcView.pivotY = SizeUtils.dp2px(13f).toFloat()
        mPoleAnim?.duration = 300
        mPoleAnim?.interpolator = LinearInterpolator()
        mPoleAnim?.start()
    }

    /**
     * 唱碟旋转
     */
    fun discrotate(srcView: View) {
        // The disc makes one full turn every 4.5 s and repeats forever, since -1 is
        // ValueAnimator.INFINITE. It turns linearly, so its speed stays even across repeats.
        mDiscAnim = ObjectAnimator.ofFloat(srcView, "rotation", 0f, 360f)
        mDiscAnim?.duration = 4500
        mDiscAnim?.interpolator = LinearInterpolator()
        mDiscAnim?.repeatCount = -1
    }

    /**
     * On hide the title text is replaced rather than hidden, and on show only visibility is
     * restored, so the title keeps the no-task text until updatePlayName sets a name.
     */
    fun showPlayView(isShow: Boolean) {
        if (isShow) {
            tv_music_file_name.visibility = View.VISIBLE
            tv_cycles.visibility = View.VISIBLE
            tv_volume.visibility = View.VISIBLE
            cl_play_content.visibility = View.VISIBLE
            iv_add_broadcast.visibility = View.GONE
        } else {
            tv_music_file_name.text = getString(R.string.no_play_task)
            tv_cycles.visibility = View.GONE
            tv_volume.visibility = View.GONE
            cl_play_content.visibility = View.GONE
            iv_add_broadcast.visibility = View.VISIBLE
        }
    }

    /**
     * Besides switching the layout, this opens the task gate whether isShow is true or false.
     */
    override fun isShowPlayView(isShow: Boolean) {
        showPlayView(isShow)
        isAllowShowTask(true)
    }


    /**
     * mIsAnnotationPlaying makes repeated starts or stops return early. Starting reverses the pole
     * from -50 back to 0 and runs the disc, and stopping replays the pole to -50 and ends the
     * disc, which jumps it to its end value.
     */
    override fun isStartAnim(isStart: Boolean) {
        if (isStart) {
            // 动画开始和恢复
            if (mIsAnnotationPlaying) {
                return
            }

            // 唱臂转到开始播放的位置
            mPoleAnim?.reverse()

            // A disc that has been started is resumed where it is, and only a stopped one starts
            // again from 0 degrees.
            if (mDiscAnim?.isRunning!!) {
                mDiscAnim?.resume()
            } else {
                mDiscAnim!!.start()
            }
            mIsAnnotationPlaying = true
        } else {
            // 唱臂回到原来位置
            if (!mIsAnnotationPlaying) {
                return
            }

            mPoleAnim?.start()
            mDiscAnim?.end()
            mIsAnnotationPlaying = false
        }
    }

    /**
     * An empty name shows the text-broadcast label, and while the gate is closed the no-task text
     * replaces either name.
     */
    override fun updatePlayName(name: String) {
        if (name.isEmpty()) {
            tv_music_file_name.text = "文本播报"
        } else {
            tv_music_file_name.text = name
        }

        if (!mIsAllowShowTask) {
            tv_music_file_name.text = getString(R.string.no_play_task)
        }
    }

    override fun updatePlayCurrentTime(time: String) {
        tv_broadcast_playing_time.text = time
    }

    override fun updatePlayTotalTime(time: String) {
        tv_broadcast_total_time.text = time
    }

    override fun updatePlayProgress(progress: Int) {
        sb_progress.progress = progress
    }

    override fun updatePlayMaxProgress(progress: Int) {
        sb_progress.max = progress
    }

    override fun updateTaskResumeStatus() {
        mIsPlaying = true
        iv_broadcast_play_or_stop.setImageResource(R.drawable.ic_guangbo_but_play_defalut)
    }

    override fun updateTaskPauseStatus() {
        mIsPlaying = false
        iv_broadcast_play_or_stop.setImageResource(R.drawable.ic_guangbo_but_zanting_defalut)
    }

    override fun updateTaskTimesAndVolume(result: GetBroadcastTimesAndVolumeResult) {
        // Remaining cycles include the current one: times 5 with currentTimes 2 shows 4.
        val cycles = result.times - result.currentTimes + 1
        tv_cycles.text = getString(R.string.broadcast_cycles) + cycles
        tv_volume.text = getString(R.string.broadcast_volume) + result.volume
        logI("广播任务", "globalTask:" + result.globalTask + "---createId:" + result.createId)
        // Global tasks lock the controls for everyone. Otherwise only the creator, whose createId
        // equals USER_ID, may pause, resume, stop and seek. The play button becomes INVISIBLE and
        // keeps its space, while the close button becomes GONE.
        if (result.globalTask == 1) {
            iv_broadcast_play_or_stop.visibility = View.INVISIBLE
            iv_broadcast_close.visibility = View.GONE
            setSeekBarClickable(sb_progress, false)
        } else if (result.createId == GlobalData.UserInfo.USER_ID) {
            // 是该用户创建的任务，那么可以进行控制
            iv_broadcast_play_or_stop.visibility = View.VISIBLE
            iv_broadcast_close.visibility = View.VISIBLE
            setSeekBarClickable(sb_progress, true)
        } else {
            // 不是该用户创建的任务，不能进行控制
            iv_broadcast_play_or_stop.visibility = View.INVISIBLE
            iv_broadcast_close.visibility = View.GONE
            setSeekBarClickable(sb_progress, false)
        }

    }

    /**
     * Setting isEnabled to false makes the SeekBar ignore touch, so onStopTrackingTouch cannot
     * send a seek for a task the user does not control.
     */
    private fun setSeekBarClickable(mSeekBar: SeekBar, clickable: Boolean) {
        if (clickable) {
            mSeekBar.isClickable = true
            mSeekBar.isEnabled = true
            mSeekBar.isFocusable = true
        } else {
            mSeekBar.isClickable = false
            mSeekBar.isEnabled = false
            mSeekBar.isFocusable = false
        }
    }

    /**
     * Both animators are stopped and released, the flags are cleared, and the activity leaves
     * EventBus so no more events reach the destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDiscAnim?.cancel()
        mDiscAnim = null
        mPoleAnim?.cancel()
        mPoleAnim = null
        mIsAllowShowTask = false
        mIsAnnotationPlaying = false
        EventBus.getDefault().unregister(this)
    }
}
