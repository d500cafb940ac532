/*
 * A bottom-sheet dialog gives one video, resource-course or live item three actions: pin or unpin
 * it on the server, save it locally (or, for live items, open a live-detail dialog instead), or
 * cancel. setVideoData must run before the dialog is shown, because initView reads videoType,
 * mTopId, mVideoId, mFileName and mPostFix once the activity is created. After a successful pin
 * request, the local pin flag flips, and the matching list is notified by event or refreshed by
 * type. Every action ends by dismissing this dialog.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.resource.ResourceLiveData
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveTopEvent
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.VideoTopEvent
import com.branevia.futureclassroom.mvpmodule.videoservices.video.LiveDetailFragment
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.download.DownloadUtil
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.logI
import org.greenrobot.eventbus.EventBus

class VideoPlayerMoreFragment : DialogFragment() {
    /**
     * Stays -1 until setVideoData runs, and is passed unchanged to both the pin request and the
     * download call.
     */
    internal var videoType: Int = -1//0点播、1资源课、2直播资源
    /**
     * Null, empty or "0" means not pinned. Any other value, including the default "tag", counts as
     * pinned.
     */
    internal var mTopId: String? = "tag"//置顶id
    internal var mVideoId = 0//视频、直播的id
    private var mFileName: String? = null
    private var mPostFix: String? = null
    private var mPath: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setWindowAnimations(R.style.menu_animation)
        return inflater.inflate(R.layout.fragment_bottom_video_player_more, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Picks the label from the current pin flag. For example, a personaltop_id of "0" shows
        // the pin text, while any non-empty id shows the cancel-pin text.
        if (mTopId.isNullOrEmpty() || mTopId == "0") {
            requireView().findViewById<TextView>(R.id.tv_at_the_top).text = resources.getString(R.string.resource_top)
        } else {
            requireView().findViewById<TextView>(R.id.tv_at_the_top).text = resources.getString(R.string.resource_cancel_top)
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        if (videoType == 2) {
            requireView().findViewById<TextView>(R.id.tv_other_apps).text = getString(R.string.live_detail)
        } else {
            requireView().findViewById<TextView>(R.id.tv_other_apps).text = getString(R.string.save_to_album)
        }
        requireView().findViewById<TextView>(R.id.tv_at_the_top).setOnClickListener {
            requestTop()
        }
        // The path is computed once from id, name and suffix. For live items both name and suffix
        // are empty strings, but that branch never downloads.
        mPath = FileOpenUtil.getDownloadVideoPath(mVideoId, mFileName, mPostFix)
        requireView().findViewById<TextView>(R.id.tv_other_apps).setOnClickListener {
            if (videoType == 2) {
                dismiss()
                // The LiveDetailFragment already received the parsed live bean in setVideoData, so
                // it can be shown directly.
                mLiveDetailFragment.show(activity!!.supportFragmentManager, "")
            } else {
                // On API 22 and above the storage permission is checked. If it is missing, the
                // dialog only shows a toast and closes, with no permission request issued here.
                // API 21 and below download directly.
                if (Build.VERSION.SDK_INT > 21) {
                    if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.show(R.string.open_permission_tips)
                        this@VideoPlayerMoreFragment.dismiss()
                    } else {
                        downloadVideo()
                    }
                } else {
                    downloadVideo()
                }
            }
        }
    }


    /**
     * 点播置顶/取消置顶 资源置顶/取消置顶
     */
    private fun requestTop() {
        // The same endpoint is called for both pin and unpin. Only the local flag below decides
        // which success toast is shown and which value the flag takes next.
        Retrofit.getAPI().videoOrResourceTop(mVideoId, videoType)
                .compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        dismiss()
                        // Example: with mTopId "0", the toast reports a successful pin and the
                        // flag becomes "tag", so the next initView shows the cancel-pin label.
                        if (mTopId.isNullOrEmpty() || mTopId == "0") {
                            ToastUtil.show(R.string.open_top_success)
                            mTopId = "tag"
                        } else {
                            ToastUtil.show(R.string.open_cancel_top_success)
                            mTopId = "0"
                        }
                        // Video items and live items are announced through EventBus. Resource
                        // courses instead refresh both ResourceLiveData lists, indices 0 and 1.
                        when (videoType) {
                            0 -> EventBus.getDefault().post(VideoTopEvent(null))
                            1 -> {
                                ResourceLiveData.refresh(0, true, false)
                                ResourceLiveData.refresh(1, true, false)
                            }
                            2 -> {
                                EventBus.getDefault().post(LiveTopEvent())
                            }
                        }
                    }

                    // On failure the dialog closes and mTopId keeps its old value.
                    override fun onError(errorMsg: String) {
                        dismiss()
                    }
                })
    }

    /*
     公共方法------- 下载视频
     */
    fun downloadVideo() {
        // The record ties the download to the item id and stamps it with the current time in
        // milliseconds.
        val dao = DownloadDao().apply {
            id = mVideoId.toLong()
            createTime = System.currentTimeMillis()
            filePath = mPath
            name = mFileName
            suffix = mPostFix
        }
        logE("下载", "保存至相册:$mPath")
        // Only the fail, start and finish callbacks show toasts; progress is ignored. Because
        // dismiss runs right after this call, those toasts appear after the dialog has closed.
        DownloadUtil.download(mVideoId.toString(), videoType, mPath, dao, object : DownloadListener {
            override fun onFail(errorInfo: String?) {
                ToastUtil.show("下载失败")
            }

            override fun onStartDownload() {
                ToastUtil.show("正在下载...")
            }

            override fun onFinishDownload(outFile: String) {
                ToastUtil.show("已成功保存至相册-视频")
            }

            override fun onProgress(progress: Int) {
            }
        }, true)
        dismiss()
    }


    /**
     * By onStart the dialog window exists, so it can be widened to the full display width, keep
     * its current height, and be anchored to the bottom edge.
     */
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        dialog!!.window?.setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
        val layoutParams = dialog!!.window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        dialog!!.window!!.attributes = layoutParams
    }

    override fun onStop() {
        // The exit animation is attached to the root view before the superclass stops the
        // fragment.
        view!!.animation = AnimationUtils.loadAnimation(activity, R.anim.menu_disappear)
        super.onStop()
    }


    /*
    * 实时直播相关
    * */
    private var mLiveDetailFragment: LiveDetailFragment = LiveDetailFragment()
    /**
     * The JSON is parsed according to the type. For example, type 0 yields a VideoListBean whose
     * video_name becomes the file name with suffix "mp4". Any type other than 0, 1 or 2 only sets
     * videoType and leaves the other fields unchanged.
     */
    fun setVideoData(resJsonData: String, videoType: Int) {
        this.videoType = videoType
        when (videoType) {
            0 -> {//点播
                val bean = JSON.parseObject(resJsonData, VideoListBean::class.java)
                mTopId = bean.personaltop_id
                mVideoId = bean.id
                mPostFix = "mp4"//点播都是MP4文件
                mFileName = bean.video_name
            }
            1 -> {//资源课
                val bean = JSON.parseObject(resJsonData, ResourceBean::class.java)
                mTopId = bean.personaltop_id
                mVideoId = bean.id
                mPostFix = "mp4"//都是MP4文件
                mFileName = bean.name
            }
            2 -> {//实时直播
                val bean = JSON.parseObject(resJsonData, LiveBroadcastListBean::class.java)
                mTopId = bean.personaltop_id
                mVideoId = bean.id
                mPostFix = ""
                mFileName = ""
                mLiveDetailFragment.setLiveData(bean)
            }
        }
    }

    /**
     * The fragment is first removed from the manager in its own transaction, then shown. Any
     * exception is printed, and the dialog is then not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For request code 1 this only logs each permission next to its grant result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (i in permissions.indices) {
                logI("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i])
            }
        }
    }

    private val REQUEST_PERMISSION_CODE = 1
}
