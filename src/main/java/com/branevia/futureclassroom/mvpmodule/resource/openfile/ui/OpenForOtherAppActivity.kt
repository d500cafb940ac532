/*
 * Shows a remote file's name and size, downloads it into the app's disk cache, and then hands the
 * local copy to another app to open. initData checks the stored download record for the intent's
 * fileId and picks one of three states: already downloaded (the button opens the file), still
 * downloading from an earlier session (progress bar, refreshed by UploadStateEvent), or not yet
 * downloaded (the size is shown). The button calls downloadFile or OpenFileUtil.openFile depending
 * on mHasDownload, and downloadOver switches the screen to open mode. EventBus registration in
 * initView is paired with unregistration in onDestroy.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile.ui

import android.view.View
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.UploadStateEvent
import com.branevia.futureclassroom.mvpmodule.greendao.utils.DownloadDaoUtil
import com.branevia.futureclassroom.mvpmodule.resource.fileutransmission.FileDownloadLiveData
import com.branevia.futureclassroom.net.retrofit.RetrofitRequest
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.download.RetrofitDownload
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.OpenFileUtil
import java.io.File
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_open_for_other_app.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OpenForOtherAppActivity : BaseActivity<IBasePresenter>() {
    /**
     * Comes from the int extra "fileId" and is widened to Long, with 0 when the extra is absent.
     */
    private var fileId: Long = 0

    /**
     * Decides what the button does: false starts a download, true opens path.
     */
    private var mHasDownload = false

    /**
     * Set only when a download from an earlier session is still running, so that the EventBus
     * handler drives the progress bar.
     */
    private var mIsResumeDownload = false

    /**
     * Local file handed to the opener, taken from the stored record or from the cache path that
     * downloadFile builds.
     */
    private var path = ""
    private var filePath = ""

    override fun createPresent(): IBasePresenter {

        TODO("Not yet implemented")
    }

    override fun init() {

        initView()

        initData()

        initListener()
    }

    private fun initView() {
        EventBus.getDefault().register(this)

        tv_title!!.visibility = View.GONE
        sbDownloadProgress!!.visibility = View.GONE
        tvEditBtnTwo.visibility = View.GONE
        tvEditBtnThree.visibility = View.GONE
        sbDownloadProgress.isEnabled = false
        tv_exit.visibility = View.GONE
    }

    private fun initData() {
        val suffix =
            intent.getStringExtra("fileName") +
                "." +
                intent.getStringExtra("postfix")
        tvFileName.text = suffix
        fileId = intent.getIntExtra("fileId", 0).toLong()
        var fileSize: String
        val downloadDaoRoom = DownloadDaoUtil.getInstance().queryDownloadDaoRoomById(fileId)
        // State 0 with the file still on disk counts as complete; state 1 is the value onProgress
        // writes while bytes arrive.
        if (downloadDaoRoom != null
            && downloadDaoRoom.downloadState == 0
            && FileUtil.isExists(downloadDaoRoom.filePath)
        ) {
            fileSize = ""
            mHasDownload = true
            path = downloadDaoRoom.filePath
            tvDownload.text = getString(R.string.open_be_other_app)
        } else if (downloadDaoRoom != null && downloadDaoRoom.downloadState == 1
            && RetrofitDownload.instance!!.containListener(fileId)
        ) {
            fileSize = ""
            sbDownloadProgress.visibility = View.VISIBLE
            tvDownload.visibility = View.GONE
            mIsResumeDownload = true
        } else {
            val fileSizeBytes = intent.getLongExtra("fileSize", 0)
            val host = SPCache.getInstance().getString("connectServerIp")
            // drop the port from the saved host
            filePath = "http://" + if (host!!.contains(":")) host.split(":")[0] else host
            filePath += intent.getStringExtra("filePath")
            // Bytes are shown as megabytes with three decimals, for example 1572864 / 1024 / 1024
            // gives "  1.500M", with the leading spaces separating it from the description text.
            fileSize = "  " + DecimalFormat("0.000").format(fileSizeBytes / 1024f / 1024f) + "M"
        }
        tvFileDescription.text = getString(R.string.open_other_app_description) + fileSize
    }

    private fun initListener() {
        iv_exit.setOnClickListener { finish() }

        tvDownload.setOnClickListener {
            if (!mHasDownload)
                downloadFile()
            else
                OpenFileUtil.openFile(this@OpenForOtherAppActivity, path)
        }
    }

    private fun downloadFile() {
        val outName = intent.getStringExtra("fileName")!! + "." + intent.getStringExtra("postfix")
        // A name that could leave the cache folder makes the click do nothing, with no message.
        if (!isPlainFileName(outName)) {
            return
        }
        val outFile = FileUtil.getDiskCacheDir(
            this@OpenForOtherAppActivity,
            "otherFile"
        ) + outName
        // Set before the request so that, after downloadOver, the open button finds the new file.
        path = outFile

        val downloadDao = DownloadDao()
        downloadDao.id = fileId
        downloadDao.filePath = outFile
        downloadDao.name = intent.getStringExtra("fileName")
        downloadDao.suffix = intent.getStringExtra("postfix")
        RetrofitRequest.get().download(
            fileId.toString(),
            1,
            outFile,
            downloadDao,
            object : DownloadListener {
                // Each tick marks the record as in progress and publishes it through
                // FileDownloadLiveData, and the bar is updated through runOnUiThread.
                override fun onProgress(progress: Int) {
                    downloadDao.progress = progress
                    downloadDao.downloadState = 1
                    FileDownloadLiveData.updateDownloadDao(downloadDao)
                    runOnUiThread {
                        sbDownloadProgress.progress = progress
                    }
                }

                override fun onStartDownload() {
                    sbDownloadProgress.visibility = View.VISIBLE
                    tvDownload.visibility = View.GONE
                }


                override fun onFinishDownload(outFile: String) {
                    downloadOver()

                }

                // On failure the bar is hidden and the button is shown again, so the user can
                // retry.
                override fun onFail(errorInfo: String?) {
                    runOnUiThread {
                        sbDownloadProgress.visibility = View.GONE
                        tvDownload.visibility = View.VISIBLE
                    }
                }
            })
    }

    private fun isPlainFileName(name: String): Boolean {
        // Rejects separators and "..", for example "a/b.pdf" fails, and File(name).name == name
        // must also keep the whole string as a bare file name.
        return name != ".." && !name.contains('/') && !name.contains('\\') && File(name).name == name
    }

    /**
     * Shared end point of the live listener and the event path: it sets mHasDownload and turns the
     * button into the open action.
     */
    internal fun downloadOver() {
        mHasDownload = true
        tvDownload.text = getString(R.string.open_be_other_app)
        sbDownloadProgress.visibility = View.GONE
        tvDownload.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_open_for_other_app
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: UploadStateEvent) {
        // The event's content is ignored, and the stored record is read again each time, so 100 or
        // more triggers downloadOver.
        if (mIsResumeDownload) {
            val downloadDaoRoom = DownloadDaoUtil.getInstance().queryDownloadDaoRoomById(fileId)
            if (downloadDaoRoom != null) {
                sbDownloadProgress.progress = downloadDaoRoom.progress
                if (downloadDaoRoom.progress >= 100) {
                    downloadOver()
                }
            }
        }
    }
}
