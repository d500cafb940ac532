/*
 * Shows a camera preview for setting up a live stream and passes the chosen settings on to
 * StartBroadcastActivity. initLiveBroadcastConfig creates a StreamLiveCameraView and inserts it
 * into container. That view is rebuilt on every configuration change and destroyed in finish.
 * Clicks go through onClick to one of four actions: camera swap, orientation toggle, the quality
 * dialog, or start. Start needs a network connection, and it sends the camera, orientation, save
 * choice and name as intent extras before this screen closes.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.utils.ScreenUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.BottomMenuDialog

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_start_broadcast.*

import me.lake.librestreaming.ws.StreamAVOption
import me.lake.librestreaming.ws.StreamLiveCameraView

class LiveBroadcastActivity : BaseActivity<IBasePresenter>(), View.OnClickListener {

    /**
     * Replaced by initLiveBroadcastConfig each time it runs, so it is null only before init.
     */
    private var streamLiveCameraView: StreamLiveCameraView? = null
    /**
     * Tracks the save-local checkbox and is read only when the start intent is built.
     */
    private var mIsSaveVideo: Boolean = false
    /**
     * Set only after a start succeeds, so repeated taps cannot launch the next screen twice.
     */
    private var mIsClickStartBtn = false  // 是否点击开始直播按钮
    /**
     * Kept so the item click listener can dismiss the dialog and clear this reference.
     */
    private var bottomMenuDialog: BottomMenuDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_start_broadcast
    }

    /**
     * Views are wired before the preview is built, and the preview is added into the container
     * from the layout.
     */
    override fun init() {
        initView()
        initData()
    }

    private fun initView() {
        ivExit.setImageResource(R.mipmap.zhibo_icon_guanbi_no)
        ivExit.setOnClickListener(this)
        ivSpin.setOnClickListener(this)
        ivSwitchHOrV.setOnClickListener(this)
        tvVideoClear.setOnClickListener(this)
        tvStartBroadcast.setOnClickListener(this)
        cbSaveLocal.setOnCheckedChangeListener { _, isChecked ->
            mIsSaveVideo = isChecked
        }
    }

    private fun initData() {
        initLiveBroadcastConfig()
    }

    /**
     * 初始化推流相机预览及推流配置
     */
    private fun initLiveBroadcastConfig() {
        // Removing the previous view first keeps container from holding two previews after a
        // rebuild.
        if (streamLiveCameraView != null) {
            container.removeView(streamLiveCameraView)
        }
        streamLiveCameraView = StreamLiveCameraView(this)
        val streamAVOption = StreamAVOption()
        // The preview itself never records; the save choice is sent to the next screen as an
        // extra.
        streamAVOption.isSaveVideo = false // 不录制
        streamAVOption.streamUrl = "rtmp://172.16.20.112:1935/live"
        streamLiveCameraView!!.init(this, streamAVOption)
        // Index 0 puts the preview first in container's children, so the other children draw over
        // it.
        container.addView(streamLiveCameraView, 0)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivExit -> {
                finish()
            }
            R.id.ivSpin -> {
                streamLiveCameraView?.swapCamera() // 切换前后摄像头
            }
            R.id.ivSwitchHOrV -> {
                switchScreen()
            }
            R.id.tvVideoClear -> {
                videoClearDialog() // 视频质量显示dialog
            }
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
        // When offline, only a toast is shown and the flag stays false, so the user can tap again.
        if (GlobalAppBean.isNetConnect) {
            mIsClickStartBtn = true
            val intent = Intent(this, StartBroadcastActivity::class.java)
            intent.putExtra("isStartBroadcasting", true)
            intent.putExtra("isSaveVideo", mIsSaveVideo)
            // Lets the next screen open the same camera, including after any swap made here.
            intent.putExtra("currentCameraIndex", streamLiveCameraView?.currentCameraIndex)
            // Holds the last value set by switchScreen, or the activity's own setting if the user
            // never toggled.
            intent.putExtra("screenOrientation", requestedOrientation)  // 通过intent传递当前的横竖屏选项
            intent.putExtra("startBroadcastName", etStartForWhat.text.toString().trim()) // 直播的名字
            startActivity(intent)
            // This goes through the finish override below, which destroys the preview.
            finish()
        } else {
            ToastUtil.show(R.string.net_null_network_for_req)
        }
    }

    /** 旋转屏幕 */
    private fun switchScreen() {
        // Toggles to the opposite of the current state. For example, a screen that is portrait now
        // requests landscape.
        requestedOrientation = if (ScreenUtil.isScreenPortrait(this)) {  // 根据当前的横竖屏状态来切换屏幕
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 视频质量显示
     */
    private fun videoClearDialog() {
        val adapterData = ArrayList<String>()
        adapterData.add(getString(R.string.start_broadcast_ultra_clear))
        adapterData.add(getString(R.string.start_broadcast_height_clear))
        adapterData.add(getString(R.string.start_broadcast_normal))
        // Any item click only dismisses the dialog and clears the reference.
        bottomMenuDialog = BottomMenuDialog(this, adapterData, BaseRecyclerAdapter.OnItemClickListener { _, _, _ ->
            bottomMenuDialog?.dismiss()
            bottomMenuDialog = null
        })
        bottomMenuDialog?.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) { // 切换横竖屏，回调该方法
        super.onConfigurationChanged(newConfig)
        // The old view is destroyed before initData builds a replacement and removes the old one
        // from container.
        streamLiveCameraView?.destroy()
        initData()  // 重新加载摄像头等全部配置
    }

    override fun finish() {
        // Runs on every path that calls finish, including the exit button and a successful start.
        streamLiveCameraView?.destroy()
        super.finish()
    }

    override fun createPresent(): StartBroadcastPresenter {
        TODO("Not yet implemented")
    }
}
