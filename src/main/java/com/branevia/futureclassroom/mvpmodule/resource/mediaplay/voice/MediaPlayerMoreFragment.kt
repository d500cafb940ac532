/*
 * Shows a full-width dialog menu, anchored to the bottom of the screen, for one resource, with
 * three actions: cancel, toggle the resource's personal "top" state, and open the resource in
 * another app. setResData must be called before show, because initView dereferences resourceBean
 * without a null check as soon as the activity is created. The "top" action calls the API. On
 * success it flips the local personaltop_id and asks ResourceLiveData to refresh the item at
 * mIndex. The "other apps" action downloads the file to mPath. The finish callback then goes
 * through InnerHandler, which opens mPath with the activity captured at click time.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import android.content.Context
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
import androidx.fragment.app.FragmentTransaction

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean
import com.branevia.futureclassroom.mvpmodule.resource.ResourceLiveData
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.download.DownloadUtil
import com.branevia.futureclassroom.utils.OpenFileUtil
import com.branevia.futureclassroom.utils.ToastUtil

class MediaPlayerMoreFragment : DialogFragment() {
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. The file is therefore opened on that thread, whatever thread
     * the download callback runs on.
     */
    private val mHandler = InnerHandler()
    /**
     * Set only by setResData. It is null until then, and every !! below throws in that case.
     */
    private var resourceBean: ResourceBean? = null
    /**
     * Position of this resource in the list, passed unchanged to ResourceLiveData.refresh.
     */
    private var mIndex: Int = 0
    /**
     * Computed once in initView, and read later by InnerHandler after the dialog may already be
     * gone.
     */
    private var mPath: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before the dialog receives its content view, which is
        // why this runs here rather than in onStart.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A fully transparent background (alpha 0), so only the inflated layout's own drawing is
        // visible.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        dialog!!.window!!.setWindowAnimations(R.style.menu_animation)
        return inflater.inflate(R.layout.fragment_bottom_media_player_more, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // The label shows the action that is available now: a pinned resource offers "cancel top",
        // and an unpinned one offers "top".
        if (resourceBean!!.isPersonalTop()) {
            requireView().findViewById<TextView>(R.id.tv_at_the_top).text =
                resources.getString(R.string.resource_cancel_top)
        } else {
            requireView().findViewById<TextView>(R.id.tv_at_the_top).text =
                resources.getString(R.string.resource_top)
        }

        //取消
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        //置顶
        requireView().findViewById<TextView>(R.id.tv_at_the_top).setOnClickListener {
            Retrofit.getAPI().videoOrResourceTop(resourceBean!!.id, 1).compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        dismiss()
                        // The dialog was just dismissed, so the view may already be detached;
                        // isAdded guards the resources lookup. Both this line and the next one
                        // read the old state. For example, a pinned bean gets the "top" label, and
                        // only then is its personaltop_id cleared.
                        if (isAdded) view?.findViewById<TextView>(R.id.tv_at_the_top)?.text =
                            resources.getString(if (resourceBean!!.isPersonalTop()) R.string.resource_top else R.string.resource_cancel_top)
                        if (resourceBean!!.isPersonalTop()) {
                            // personaltop_id is written locally as "" or "top" so that the bean
                            // matches the server without a reload.
                            resourceBean!!.personaltop_id = ""
                            ToastUtil.show(R.string.open_cancel_top_success)
                        } else {
                            resourceBean!!.personaltop_id = "top"
                            ToastUtil.show(R.string.open_top_success)
                        }
                        // Tells list observers that the item at mIndex changed.
                        ResourceLiveData.refresh(mIndex, true)
                    }

                    override fun onError(errorMsg: String) {
                        dismiss()
                    }
                })
        }
        // The target path depends only on id and postfix, so repeated clicks download to the same
        // file.
        mPath = FileOpenUtil.getDownloadPdfPath(resourceBean!!.id, resourceBean!!.postfix)

        requireView().findViewById<TextView>(R.id.tv_other_apps).setOnClickListener {
            // Kept for opening the file once downloaded: the menu is dismissed when the download starts.
            val activity = requireActivity()
            // Download record metadata: id, creation time, path, name and suffix.
            val dao = DownloadDao()
            dao.id = resourceBean!!.id.toLong()
            dao.createTime = (System.currentTimeMillis())
            dao.filePath = (mPath)
            dao.setName(resourceBean!!.name);
            dao.setSuffix(resourceBean!!.postfix);
            DownloadUtil.download(
                resourceBean!!.id.toString(),
                1,
                mPath,
                dao,
                object : DownloadListener {
                    override fun onStartDownload() {
                        dismiss()
                    }

                    override fun onProgress(progress: Int) {
                    }

                    // outFile is ignored. The handler opens mPath, the path that was passed to
                    // download.
                    override fun onFinishDownload(outFile: String) {
                        //下载完成，打开其他应用
                        mHandler.obtainMessage(1314, activity).sendToTarget()
                    }

                    override fun onFail(errorInfo: String?) {
                        // If onStartDownload already ran, the menu is closed and only this toast
                        // reports the failure.
                        ToastUtil.show("下载失败")
                    }
                })
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        // Width is the full screen width from the display metrics. Height keeps whatever the
        // window attributes already hold.
        dialog!!.window?.setLayout(dm.widthPixels, dialog!!.window!!.attributes.height)
        val lp = dialog!!.window!!.attributes
        lp.gravity = Gravity.BOTTOM
        dialog!!.window!!.attributes = lp
    }

    override fun onStop() {
        // Attaches the disappear animation to the root view before the stop continues.
        view!!.animation = AnimationUtils.loadAnimation(activity, R.anim.menu_disappear)
        super.onStop()
    }

    /**
     * Must be called before show. initView reads both values as soon as the view exists.
     */
    fun setResData(resourceBean: ResourceBean, index: Int) {
        this.resourceBean = resourceBean
        mIndex = index
    }

    /**
     * Removes this instance from the manager first, so that showing the same instance again does
     * not fail as already added. Any exception, such as committing after state is saved, is only
     * printed, and the dialog is then not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            //移除
            ft.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Declared inner so that it can read the enclosing fragment's mPath when the message arrives.
     */
    inner class InnerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only message 1314 is acted on. It opens the file at mPath from the activity in obj.
            if (msg.what == 1314) {
                //打开下载文档
                OpenFileUtil.openFile(msg.obj as Context, mPath!!)
            }
        }
    }
}
