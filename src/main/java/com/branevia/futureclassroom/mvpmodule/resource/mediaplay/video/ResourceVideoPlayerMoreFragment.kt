/*
 * A bottom dialog for one video item, offering pin or unpin, download for opening in other apps,
 * and cancel. The caller passes the item's JSON to setVideoData and then calls show. When the
 * activity is created, initView reads the stored fields to label the pin button and attach the
 * click listeners. A successful pin request refreshes ResourceLiveData at the stored index. The
 * window is styled in onCreateView, stretched to full width at the bottom in onStart, and given a
 * fade-out animation in onStop.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.video

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.alibaba.fastjson.JSON
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.resource.ResourceLiveData
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.net.retrofit.RetrofitRequest
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpUtil
import com.branevia.futureclassroom.net.retrofit.rxjava.Request
import com.branevia.futureclassroom.net.retrofit.rxjava.Result
import com.branevia.futureclassroom.utils.ToastUtil

/**
 * 视频播放 -> 更多.
 */
class ResourceVideoPlayerMoreFragment : DialogFragment() {
    private var mPath: String? = null
    /**
     * Pin record id from the bean. Null, empty or "0" means the video is not pinned.
     */
    private var mTopId: String? = null
    private var mFileName: String? = null
    private var mPostFix: String? = null
    private var mVideoId: Int = 0
    /**
     * Position of the clicked item, passed back to ResourceLiveData.refresh after a pin request
     * succeeds.
     */
    private var mIndex: Int = 0

    private val mHandler = InnerHandler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before the content view is attached, so it is set
        // here, before inflation returns the view.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置背景透明
        dialog!!.window!!.setWindowAnimations(R.style.menu_animation)
        return inflater.inflate(R.layout.fragment_bottom_video_player_more, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    /**
     * 初始化布局.
     */
    private fun initView() {
        // Label rule: "1" shows the cancel-pin text, while null, "" or "0" shows the pin text. It
        // depends on setVideoData having run first.
        if (mTopId.isNullOrEmpty() || mTopId.equals("0")) { // 置顶id为空或0，说明未置顶
            requireView().findViewById<TextView>(R.id.tv_at_the_top).text = resources.getString(R.string.resource_top)
        } else {
            requireView().findViewById<TextView>(R.id.tv_at_the_top).text = resources.getString(R.string.resource_cancel_top)
        }
        // 取消.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // 置顶.
        requireView().findViewById<TextView>(R.id.tv_at_the_top).setOnClickListener {
            // The same request is sent whether the item is pinned or not. On success the label is
            // switched to the cancel-pin text, guarded by isAdded because the dialog has just been
            // dismissed.
            Request.request(HttpUtil.resource().videoOrResourceTop(mVideoId, 1), "", object : Result<HttpResponse>() {
                override fun get(response: HttpResponse) {
                    dismiss()
                    if (isAdded) view?.findViewById<TextView>(R.id.tv_at_the_top)?.text = resources.getString(R.string.resource_cancel_top)
                    // A null mTopId matches neither comparison here, so it shows the cancel-pin
                    // toast, even though the label check above treats null as not pinned.
                    if (mTopId.equals("") || mTopId.equals("0")) {
                        ToastUtil.getInstance().show(R.string.open_top_success)
                    } else {
                        ToastUtil.getInstance().show(R.string.open_cancel_top_success)
                    }
                    ResourceLiveData.refresh(mIndex, true)
                }

                override fun over(success: Boolean) {
                    dismiss()
                }
            })
        }
        // 其他应用打开.
        mPath = FileOpenUtil.getDownloadVideoPath(mVideoId, mFileName, mPostFix)
        requireView().findViewById<TextView>(R.id.tv_other_apps).setOnClickListener {
            // The download record carries the id, path, name and suffix so the downloader can
            // store and name the output file.
            val daoDBDao = DownloadDao()
            daoDBDao.id = mVideoId.toLong()
            daoDBDao.filePath = mPath
            daoDBDao.name = mFileName
            daoDBDao.suffix = mPostFix
            RetrofitRequest.get().download(mVideoId.toString(), 1, mPath, daoDBDao, object : DownloadListener {
                override fun onFinishDownload(outFile: String) {
                    ToastUtil.getInstance().show("已成功保存至相册-视频")
                    dismiss()
                }

                override fun onProgress(progress: Int) {

                }

                // The dialog closes as soon as the download starts, so the toasts for finishing or
                // failing appear after it has gone.
                override fun onStartDownload() {
                    ToastUtil.getInstance().show("正在下载...")
                    dismiss()
                }

                override fun onFail(errorInfo: String?) {
                    ToastUtil.getInstance().show("下载失败")
                    dismiss()
                }

            })
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager!!.defaultDisplay.getMetrics(dm)
        // The width is set to the full screen width from the display metrics, and the height keeps
        // the window's current value.
        dialog!!.window?.setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
        // 全屏对话框的配置
        val params = dialog!!.window!!.attributes
        // Bottom gravity together with the full width makes the dialog sit along the lower edge of
        // the screen.
        params.gravity = Gravity.BOTTOM
        dialog!!.window!!.attributes = params
    }

    override fun onStop() { // 当对话框消失时，执行渐渐消失的动画
        val contentView = requireView()
        // The fade-out animation is attached to the root view before super.onStop, so it is in
        // place while the dialog closes.
        val dismissAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_disappear)
        contentView.animation = dismissAnim
        super.onStop()
    }

    /**
     * 设置点击item获取的具体数据.
     */
    fun setVideoData(resJsonData: String, index: Int) {
        // The postfix is always set to "mp4", whatever the bean contains. The index is stored only
        // for the later refresh call.
        val bean = JSON.parseObject(resJsonData, ResourceBean::class.java)
        mTopId = bean.personaltop_id
        mVideoId = bean.id
        mPostFix = "mp4"
        mFileName = bean.name
        mIndex = index
    }

    /**
     * Handler处理事件.
     */
    inner class InnerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The when block has no branches, so every message falls through after the superclass
            // handling.
            when (msg.what) {

            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            // Any earlier instance of this fragment is removed before showing. Any exception from
            // the transaction or from show is printed and swallowed, so the dialog simply does not
            // appear.
            ft.remove(this@ResourceVideoPlayerMoreFragment).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
