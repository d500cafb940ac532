/*
 * Checks a file picked on the main screen, queues it for upload, and reacts to login status
 * events. getResourceSize runs its checks in order: the count of running uploads, whether the URI
 * resolves to a path, then the size cap for each file type. Any failure shows a hint and stops.
 * Only then does it ask the model for the server-side size; on success it derives the file type
 * and starts the upload. The event handlers run on the main thread and either send the user back
 * to the login check or log them out.
 */
package com.branevia.futureclassroom.mvpmodule.main

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import com.blankj.utilcode.util.UriUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.event.ConnectionStatusEvent
import com.branevia.futureclassroom.event.LoginStatusEvent
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.login.LoginCheckActivity
import com.branevia.futureclassroom.utils.AppManager
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainPresenter(mView: MainContract.MainView) : BasePresenter<MainContract.MainView, MainContract.Model>(mView, true) {
    var mView: MainContract.MainView = mView

    init {
        mModel = MainModel()
    }

    fun getResourceSize(uri: Uri) {
        // state 1: uploads currently in progress
        val doing = UploadDaoUtil.getInstance().queryUploadDaoByState(1)
        // Three or more uploads already in progress block a new one.
        if (doing != null && doing.size >= 3) {
            mView.dialogHint(mView.activity().getString(R.string.select_most_upload_count))
            return
        }
        val file = UriUtils.uri2File(uri)
        // A URI that cannot be turned into a File gives an empty path, which the check below
        // rejects.
        val path = file?.path.orEmpty()
        logI("ifjaieioajtopioareop", "====" + path + "=====" + uri)
        val fileName = getFileNameByUri(uri)
        if (StringUtil.isEmpty(path)) {
            mView.toast(mView.activity().getString(R.string.select_path_error))
            return
        }
        // TWO_G is 2.5 × 1024³ bytes. A larger MP4 is rejected before any network call.
        if (FileUtil.getFileType(path) == "TYPE_MP4" && FileUtil.getFileLength(path) > Config.Tag.TWO_G) {
            mView.dialogHint(mView.activity().getString(R.string.select_one_upload_video_most_size))
            return
        }
        // HUNDRED_M is 100 × 1024² bytes.
        if (FileUtil.getFileType(path) == "TYPE_DOC" && FileUtil.getFileLength(path) > Config.Tag.HUNDRED_M) {
            mView.dialogHint(mView.activity().getString(R.string.select_doc_most_size))
            return
        }
        mModel?.getResourceSize(object : CallBack<Double> {
            override fun onSuccess(numSize: Double) {
                // This runs asynchronously after the server replies; the upload starts only when
                // the returned size is below this product, and otherwise a limit hint is shown.
                if (numSize < 5L * 1024 * 1024 * 1024 * 1000) {
                    val name = File(path).name
                    var type: String
                    // The extension comes from the URI's display name when the path has no last
                    // segment, and otherwise from the path; for example, "/sdcard/a.mp4" gives
                    // "mp4". With no dot, lastIndexOf returns -1 and the whole string is used.
                    if (name.isEmpty()) {
                        type = fileName.substring(fileName.lastIndexOf(".") + 1)
                    } else {
                        type = path.substring(path.lastIndexOf(".") + 1)
                    }
                    mModel?.startUpload(path, fileName, type)
                } else {
                    mView.dialogHint(mView.activity().getString(R.string.select_resource_most_size))
                }
            }
        })
    }

    /**
     * Returns the display name reported by the content resolver, or an empty string when the query
     * returns null, the cursor is empty or anything throws; use closes the cursor on every path.
     */
    private fun getFileNameByUri(uri: Uri): String {
        try {
            val cursor = mView.activity().contentResolver.query(uri, null, null, null, null, null) ?: return ""
            cursor.use { cursor ->
                return if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 监听手机和平板连接情况
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ConnectionStatusEvent) {
        event.mStatus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: LoginStatusEvent) {
        // Only these three status strings act; any other value is ignored.
        when (bean.mStatus) {
            "error_login" -> {
                //非法登录
                AppManager.getAppManager().finishAllActivity()
                LoginCheckActivity.openLoginCheckActivity(mView.activity(), 607)
            }
            "outlogin" -> {
                //被强制下线
                ToastUtil.showLong(R.string.login_other_user_force_login_in)
                LoginActivity.outLogin(getView() as Activity)
            }
            "logout_pls" -> {
                //被禁止登录
                ToastUtil.showLong(R.string.prohibit_login_force_login_in)
                LoginActivity.outLogin(getView() as Activity)
            }
            else -> {
            }
        }
    }
}
