/*
 * Lets the user pick a TXT file, set play speed, repeat count and volume, then builds a text
 * broadcast task and passes it to the inherited checkAndRequestTextTask. File picking needs
 * all-files access on API 30 and above, or the WRITE_EXTERNAL_STORAGE check below that, before
 * LocalFileActivity is opened with request code 200. When GlobalData.BroadcastInfo.is88Ip() is
 * true, the picked file's local path is kept and its text is read at play time. Otherwise the file
 * is uploaded and mTxtFilePath is set by the EventBus handler. mTxtFilePath is the shared state:
 * requestPlay stops until one of these two routes has set it.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateTextBroadcastTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.bean.FileItem
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.fileselectorutils.PermissionCheckUtils
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUploadBroadcast
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.NavigationTab
import com.branevia.futureclassroom.widget.PlaybackSpeedBottomDialog
import com.branevia.futureclassroom.widget.RangeTextWatcher

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 广播 text file 3.5
 */
class TextFileChildFragment3_5 : BroadcastBaseFragment() {

    /**
     * Stays null until a file is picked in is88Ip mode or an upload event arrives; requestPlay
     * checks it before anything else.
     */
    private var mTxtFilePath: String? = null
    /**
     * Starts at 5 and is overwritten by the speed dialog; requestPlay copies it into the task's
     * speed.
     */
    var playSpeed = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text_file_child_3_5, container, false)
    }

    /**
     * Uses requireView, so it must run after onCreateView has returned a view, or it throws
     * IllegalStateException.
     */
    override fun init() {
        // 选择txt文件
        requireView().findViewById<ConstraintLayout>(R.id.cl_select_content).setOnClickListener {
            // 判断是否具有操作本地文件权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 如果 API level 是大于等于 30
                // When access is missing, the dialog only opens system settings; after granting,
                // the user must tap the select area again to reach the picker.
                if (!Environment.isExternalStorageManager()) {
                    // 不具有获取权限，需要进行权限申请
                    val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                        .setMessage("本程序需要您同意允许访问所有文件权限")
                        .setPositiveButton("确定") { _, _ ->
                            // 进入设置系统应用权限界面
                            val intent: Intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            startActivity(intent)
                        }
                    builder.show()
                } else {
                    //代表您已经有了权限  获取本地文件的数据
                    val intent: Intent = Intent(activity, LocalFileActivity::class.java)
                    intent.putExtra("fileType", "txt")
                    // The 200 here is the request code onActivityResult matches; "txt" goes under
                    // the fileType key.
                    startActivityForResult(intent, 200)
                }
            } else {//Android 11以下
                // 判断是否具有操作本地文件权限
                PermissionCheckUtils.setOnOnWantToOpenPermissionListener {
                    ToastUtil.show("请去设置的应用管理中打开应用读取内存的权限")
                }
                // A result of 0 opens the picker at once; the 100 passed here is the request code
                // onRequestPermissionsResult checks before opening the picker itself.
                if (PermissionCheckUtils.checkActivityPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100, null
                    ) == 0) {
                    val intent: Intent = Intent(activity, LocalFileActivity::class.java)
                    intent.putExtra("fileType", "txt")
                    startActivityForResult(intent, 200)
                }
            }
        }
        // 播放速度
        requireView().findViewById<LinearLayout>(R.id.ll_play_speed).setOnClickListener {
            // context!! throws if the fragment is detached when the row is tapped.
            PlaybackSpeedBottomDialog(context!!)
                    .setOnClickListener(object : PlaybackSpeedBottomDialog.OnClickListener {
                        override fun onClick(speed: Int) {
                            // The label shows the raw speed number, the same value later sent in
                            // the task.
                            playSpeed = speed
                            requireView().findViewById<TextView>(R.id.tv_play_speed).text = speed.toString()
                        }
                    })
                    .show()
        }

        // Bounds 1 and 100 are handed to RangeTextWatcher for the repeat count field.
        requireView().findViewById<EditText>(R.id.et_cycle_times).addTextChangedListener(RangeTextWatcher(requireView().findViewById<EditText>(R.id.et_cycle_times), 1, 100))

        // The last volume is written before the watcher is attached, so this prefill does not pass
        // through RangeTextWatcher.
        requireView().findViewById<EditText>(R.id.et_task_volume).setText(getLastBroadcastVolume().toString())
        requireView().findViewById<EditText>(R.id.et_task_volume).addTextChangedListener(RangeTextWatcher(requireView().findViewById<EditText>(R.id.et_task_volume), 1, 100))

        // 开始播放
        requireView().findViewById<TextView>(R.id.tv_broadcast_play).setOnClickListener {
            requestPlay()
        }
    }

    /**
     * Checks run in order: file, repeat count, then volume; an empty volume becomes 0, while
     * non-digit text in either number field makes toInt throw NumberFormatException.
     */
    private fun requestPlay() {
        if (mTxtFilePath == null) {
            ToastUtil.show("请上传TXT文件")
            return
        }
        if (requireView().findViewById<EditText>(R.id.et_cycle_times).text.toString().isEmpty()) {
            ToastUtil.show("请输入播放次数")
            return
        }
        val volume = if (requireView().findViewById<EditText>(R.id.et_task_volume).text.toString()
                .isNotEmpty()) requireView().findViewById<EditText>(R.id.et_task_volume).text.toString().toInt() else 0

        Log.e("ning 文本路径", mTxtFilePath.toString())
        var txtContent = ""
        // Only in is88Ip mode is the file read locally; otherwise txtContent stays empty and path
        // carries the value from the upload event.
        if (GlobalData.BroadcastInfo.is88Ip()) {
            txtContent = try {
                // FileNotFoundException from readFileContent is a subclass of IOException, so a
                // missing file also ends here with the failure toast.
                readFileContent(mTxtFilePath!!)
            } catch (e: IOException) {
                ToastUtil.show("读取TXT文件失败")
                return
            }
        }
        val createTextBroadcastTaskBody = CreateTextBroadcastTaskBody()
        createTextBroadcastTaskBody.repeatTime = requireView().findViewById<EditText>(R.id.et_cycle_times).text.toString().toInt()
        createTextBroadcastTaskBody.volume = volume
        createTextBroadcastTaskBody.path = mTxtFilePath
        createTextBroadcastTaskBody.txtContent = txtContent
        createTextBroadcastTaskBody.speed = playSpeed
        checkAndRequestTextTask(createTextBroadcastTaskBody)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // Each grant is ANDed in; for example, two granted and one denied gives false. An
            // empty permissions array leaves isGrant true.
            var isGrant = true
            for (i in permissions.indices) {
                isGrant = isGrant and (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            }

            if (isGrant) {
                //代表您已经有了权限  获取本地文件的数据
                val intent: Intent = Intent(activity, LocalFileActivity::class.java)
                intent.putExtra("fileType", "txt")
                startActivityForResult(intent, 200)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent, for example when the picker is closed without a result, returns before
        // any request-code check.
        if (null == data) {
            return
        }
        if (requestCode == 200 && resultCode == LocalFileActivity.RESULT_CODE_FILE) {
            val selectedMediaList: ArrayList<FileItem>? = data.getParcelableArrayListExtra("file")
            // Throws IllegalStateException if the "file" extra is absent.
            checkNotNull(selectedMediaList)
            if (selectedMediaList != null && selectedMediaList.size > 0) {
                // Only the first selected item is used, both for the label and for its path.
                requireView().findViewById<NavigationTab>(R.id.nt_select_text_file).setLabel(selectedMediaList[0].name)
                if (GlobalData.BroadcastInfo.is88Ip()) {
                    mTxtFilePath = selectedMediaList[0].path
                    Log.e("ning", "文件路径${mTxtFilePath}")
                } else {
                    // mTxtFilePath is left unchanged here; onFileDetailEvent is the other place
                    // that sets it.
                    RetrofitUploadBroadcast.get().startUploadFile(selectedMediaList[0].path, "type")
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so the toast and field write are on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileDetailEvent(getMediaLibIdRequestBody: GetMediaLibIdRequestBody) {
        mTxtFilePath = getMediaLibIdRequestBody.path
        ToastUtil.show("上传成功")
    }

    /**
     * Builds the URL from the current server IP plus path and runs a blocking execute, so it
     * cannot be called on the main thread. A non-success status gives an empty string, and a null
     * body becomes the text "null" through toString(); use closes the response.
     */
    private fun readTextContent(path: String): String {
        val url = "http://${GlobalData.CURRENT_LOGIN_SERVER_IP}$path"
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            return if (response.isSuccessful) {
                response.body?.string().toString()
            } else {
                ""
            }
        }
    }

    /**
     * Throws before reading when the file is absent; otherwise it decodes the whole file as GBK in
     * one read.
     */
    private fun readFileContent(filePath: String): String {
        val file = File(filePath)
        if (!file.exists()) {
            throw FileNotFoundException("File at path $filePath does not exist.")
        }
        return file.readText(Charset.forName("GBK"))
    }
}
