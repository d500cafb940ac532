/*
 * Runs a camera preview and RTMP push in two phases that share this one activity class. In the
 * setup phase the user picks a camera, an orientation and whether to save locally. Tapping start
 * relaunches the activity with those choices as intent extras and finishes the current one.
 * initData copies the extras into presenter fields; if the requested orientation differs from the
 * current one it only applies it, and if the change reaches onConfigurationChanged the stream is
 * torn down and initData runs again to build the preview. The presenter then calls back through
 * the contract methods, and every close path ends in finish, which destroys the camera view first.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.utils.ScreenUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.widget.BottomMenuDialog
import com.branevia.futureclassroom.widget.DialogNewInterface
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_start_broadcast.*
import me.lake.librestreaming.core.listener.RESConnectionListener
import me.lake.librestreaming.ws.StreamAVOption
import me.lake.librestreaming.ws.StreamLiveCameraView

/**
 * 直播界面
 */
class StartBroadcastActivity : BaseActivity<StartBroadcastPresenter>(), StartBroadcastContract.IStartBroadcastView, View.OnClickListener {
    /**
     * Replaced by a fresh instance each time initStartLiveBroadcastConfig runs; null until then,
     * so every use goes through a safe call.
     */
    private var streamLiveCameraView: StreamLiveCameraView? = null
    private var bottomMenuDialog: BottomMenuDialog? = null
    /**
     * Set in startLiveBroadcast and not cleared in this class, because this instance finishes
     * right after launching its successor.
     */
    private var mIsClickStartBtn = false // 防止重复点击直播开始按钮

    override fun getLayoutId(): Int = R.layout.activity_start_broadcast

    override fun createPresent(): StartBroadcastPresenter = StartBroadcastPresenter(this)

    /**
     * Listeners are attached before initData, which may build the preview and call into the
     * presenter.
     */
    override fun init() {
        initView()
        initData()
    }

    /**
     * 初始化直播配置
     */
    private fun initLiveBroadcastConfig() {
        if (streamLiveCameraView != null) {
            container.removeView(streamLiveCameraView)
        }
        streamLiveCameraView = StreamLiveCameraView(this)
        val streamAVOption = StreamAVOption()
        streamAVOption.isSaveVideo = false
        streamAVOption.streamUrl = "rtmp://172.16.20.112:1935/live"
        streamLiveCameraView!!.init(this, streamAVOption)
        container.addView(streamLiveCameraView, 0)
    }

    /**
     * 初始开始直播配置
     */
    private fun initStartLiveBroadcastConfig() {
        // Drops the previous preview so that the container holds at most one camera view.
        if (streamLiveCameraView != null) {
            container.removeView(streamLiveCameraView)
        }
        streamLiveCameraView = StreamLiveCameraView(this)
        val streamAVOption = StreamAVOption()
        // Read from the presenter, so initData must set mIsSaveVideo before this runs.
        streamAVOption.isSaveVideo = presenter.mIsSaveVideo
        streamAVOption.streamUrl = "rtmp://172.16.20.112:1935/live"
        // Camera chosen in the setup instance is carried over; index 0 when the extra is absent.
        streamAVOption.cameraIndex = intent?.getIntExtra("currentCameraIndex", 0)!!
        streamLiveCameraView?.init(this, streamAVOption)
        // 添加预览控件
        container.addView(streamLiveCameraView, 0)
    }

    override fun activity(): Activity {
        return this
    }

    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    private fun initView() {
        // Setup-phase exit icon; readyLiveBroadcastView swaps it for the broadcast icon.
        ivExit.setImageResource(R.mipmap.zhibo_icon_guanbi_no)
        ivExit.setOnClickListener(this)
        ivSpin.setOnClickListener(this)
        ivSwitchHOrV.setOnClickListener(this)
        tvVideoClear.setOnClickListener(this)
        tvStartBroadcast.setOnClickListener(this)
        ivLiveBroadcasting.setOnClickListener(this)
    }

    private fun initData() {
        // True only in the instance launched by startLiveBroadcast; onKeyDown reads it to decide
        // whether back is intercepted.
        presenter.mIsStartBroadcasting = intent?.getBooleanExtra("isStartBroadcasting", false)!!
        // 是否录制视频
        presenter.mIsSaveVideo = intent.getBooleanExtra("isSaveVideo", false)
        cbSaveLocal.isChecked = presenter.mIsSaveVideo
        // The trimmed reason text typed in the setup instance.
        presenter.mStartBroadcastName = intent?.getStringExtra("startBroadcastName")!!
        // Defaults to the current value, so a missing extra takes the else branch. Example: setup
        // in landscape passes SCREEN_ORIENTATION_LANDSCAPE; if the new instance's value differs,
        // only the orientation is set here and the preview waits for the configuration change.
        val screenOrientation = intent?.getIntExtra("screenOrientation", requestedOrientation)!!
        if (screenOrientation != requestedOrientation) {
            requestedOrientation = screenOrientation
        } else {
            // Orientation already matches, so the preview is built and the presenter is asked to
            // get ready under this name.
            initStartLiveBroadcastConfig()
            presenter.liveBroadcastReady(presenter.mStartBroadcastName)
        }
    }

    /**
     * 直播准备好的视图
     * @param name String 直播名称
     */
    override fun readyLiveBroadcastView(name: String) {
        ivExit.setImageResource(R.drawable.ic_sign_but_xiala_defalut)
        // 不显示事由
        etStartForWhat.visibility = View.GONE
        vStartForWhatLine.visibility = View.GONE
        //不显示是否保存到本地
        cbSaveLocal.visibility = View.GONE
        //不显示开始直播按钮
        tvStartBroadcast.visibility = View.GONE
        tvReadyTime.visibility = View.GONE

        // A new LayoutParams discards the constraints from the layout file, leaving clLiveView
        // pinned to the container's bottom-start corner with 15dp and 13dp margins.
        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomToBottom = container.id
        params.startToStart = container.id
        params.marginStart = StringUtil.dip2px(this, 15f)
        params.bottomMargin = StringUtil.dip2px(this, 13f)
        clLiveView.layoutParams = params
        tvLiveBroadcastName.visibility = View.VISIBLE
        ivLiveBroadcasting.visibility = View.VISIBLE
        // 显示直播状态
        tvLiveBroadcastState.visibility = View.VISIBLE
        tvLiveBroadcastState.text = getString(R.string.start_broadcast_ready)
        // 显示直播名称
        tvLiveBroadcastName.text = name
        // In this state onClick uses ivSwitchHOrV to swap cameras instead of rotating the screen.
        ivSpin.setImageResource(R.mipmap.zhibo_icon_touping_no)
        ivSwitchHOrV.setImageResource(R.mipmap.zhibo_icon_shexiangtou_no)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // 设置退出按钮
            R.id.ivExit -> {
                // mIsStarting belongs to the presenter; while it is set, exit asks for
                // confirmation instead of finishing at once.
                if (presenter.mIsStarting) {
                    closeLiveBroadcastDialog()
                } else {
                    finish()
                }
            }

            // 关闭直播界面
            R.id.ivLiveBroadcasting -> {
                closeLiveBroadcastDialog()
            }

            // 切换前后置摄像头
            R.id.ivSpin -> {
                // Camera swap from this button works only before starting; afterwards ivSwitchHOrV
                // does the swap.
                if (!presenter.mIsStarting) {
                    streamLiveCameraView?.swapCamera()
                }
            }

            // 切换前后置摄像头 或 横竖屏
            R.id.ivSwitchHOrV -> {
                if (presenter.mIsStarting) {
                    streamLiveCameraView?.swapCamera()
                } else {
                    switchScreen()
                }
            }

            // 视频清晰度
            R.id.tvVideoClear -> {
                videoClearDialog()
            }

            // 开始直播
            R.id.tvStartBroadcast -> {
                if (!mIsClickStartBtn) {
                    startLiveBroadcast()
                }
            }
        }
    }

    /**
     * 开始直播
     */
    private fun startLiveBroadcast() {
        // Launches a new instance carrying the current choices and finishes this one; the override
        // of finish releases this camera before the new one opens it.
        if (GlobalAppBean.isNetConnect) {
            mIsClickStartBtn = true // 点击直播
            val intent = Intent(this, StartBroadcastActivity::class.java)
            intent.putExtra("isStartBroadcasting", true)
            intent.putExtra("isSaveVideo", cbSaveLocal.isChecked)
            intent.putExtra("currentCameraIndex", streamLiveCameraView?.getCurrentCameraIndex())
            // Passes the value last set by switchScreen, or the activity's current value if it was
            // never switched.
            intent.putExtra("screenOrientation", requestedOrientation)
            intent.putExtra("startBroadcastName",  etStartForWhat.text.toString().trim())
            startActivity(intent)
            finish()
        } else {
            toast(getString(R.string.net_null_network_for_req))
        }
    }

    /**
     * 切换横竖屏
     */
    private fun switchScreen() {
        // Toggles from the real screen orientation, not the requested one; the resulting
        // configuration change goes through onConfigurationChanged.
        requestedOrientation = if (ScreenUtil.isScreenPortrait(this)) {
            // 当前屏幕为竖屏
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            // 当前屏幕为横屏
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 直播准备_准备时间视图
     * @param time Int 准备时间
     */
    override fun readyTimeView(time: Int) {
        // Shows the countdown number as plain text.
        tvReadyTime.visibility = View.VISIBLE
        tvReadyTime.text = time.toString()
    }

    /**
     * 连接成功
     */
    override fun connectSuccess() {
        // Reached from the stream listener on result 0; swaps the countdown for the running-time
        // row and lets the presenter start counting.
        tvReadyTime.visibility = View.GONE
        llLiveBroadcastTime.visibility = View.VISIBLE
        tvLiveBroadcastState.text = getString(R.string.start_broadcasting)
        presenter.startLiveBroadcastTime()
    }

    /**
     * 开始直播
     * @param url String 直播推流地址
     */
    override fun startLiveBroadcasting(url: String) {
        // The worker thread only logs and posts back, so startStreaming and listener registration
        // both run on the main thread.
        thread {
            logI("jfioesjiouteiopujngsp", "==url: $url")
            runOnUiThread {
                streamLiveCameraView?.startStreaming(url)
                streamLiveCameraView?.addStreamStateListener(object : RESConnectionListener {
                    override fun onOpenConnectionResult(result: Int) {
                        //result 0成功，其他失败
                        if (result == 0) {
                            connectSuccess()
                        } else {
                            // Any non-zero result shows the same failure toast; the code is not
                            // shown to the user.
                            toast(getString(R.string.start_broadcast_fail))
                        }
                    }

                    override fun onWriteError(errno: Int) {
                        //失败返回错误
                        toast("推流出错,请尝试重连")
                    }

                    override fun onCloseConnectionResult(result: Int) {}
                })
            }
        }
    }

    override fun liveBroadcastTime(strTime: String) {
        // Posts to the main thread so the presenter may report elapsed time from any thread.
        runOnUiThread {
            tvLiveBroadcastTime.text = strTime
        }
    }

    override fun closeLiveBroadcasting() {
        // Releases the camera view before telling the presenter to close; finish and
        // onConfigurationChanged both call this.
        streamLiveCameraView?.destroy()
        presenter.close()
    }

    override fun closeLiveBroadcastDialog() {
        DialogNewInterface.Builder(this)
                .setText(getString(R.string.start_broadcast_close_dialog))
                .setCancelStr(getString(R.string.resource_cancel))
                .setConfirmStr(getString(R.string.mine_text_out), ContextCompat.getColor(this, R.color.colorLiveBroadcastExit))
                .setOnOkClickListener(object : DialogNewInterface.OnOkClickListener {
                    override fun onClick() {
                        // Online, closing goes through the presenter; offline, finish is called
                        // directly, which still destroys the camera view.
                        if (GlobalAppBean.isNetConnect) {
                            presenter.closeLiveBroadcast()
                        } else {
                            finish()
                        }
                    }
                })
                .build().show()
    }

    /**
     * 视频显示清晰度
     */
    private fun videoClearDialog() {
        // Three quality labels; the dialog is held in a field so the item click can dismiss it and
        // clear the reference.
        val list = ArrayList<String>()
        list.add(getString(R.string.start_broadcast_ultra_clear))
        list.add(getString(R.string.start_broadcast_height_clear))
        list.add(getString(R.string.start_broadcast_normal))
        bottomMenuDialog = BottomMenuDialog(this, list, object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(
                    adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?, view: View?, position: Int) {
                bottomMenuDialog?.dismiss()
                bottomMenuDialog = null
            }
        }).apply { show() }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Stops the current stream, then reruns initData; the orientation now matches the extra,
        // so the preview is rebuilt and readied.
        closeLiveBroadcasting()
        initData()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While broadcasting, every key is consumed and only back acts, by opening the close
        // dialog; the setup instance keeps default handling.
        if (presenter.mIsStartBroadcasting) {
            // 按下键盘上返回按钮
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeLiveBroadcastDialog()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        // Overridden so that every path out of the screen releases the camera first.
        closeLiveBroadcasting()
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        logI("jfiojesioutieostjeste", "==onResume===")
    }

    override fun onDestroy() {
        // Only logs; camera release is done in finish, not here.
        super.onDestroy()
        logI("jfiojesioutieostjeste", "==onDestroy===")
    }
}
