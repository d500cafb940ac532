/*
 * Lets the user pick a local mp3, uploads it, collects the server-assigned ids of uploaded files
 * and starts a broadcast music task with them. Tapping the selector first makes sure storage
 * access is held: all-files access on API 30+, WRITE_EXTERNAL_STORAGE below that. It then opens
 * LocalFileActivity, and onActivityResult starts the upload and shows a loading dialog. The upload
 * outcome arrives as a GetMediaLibIdResult event, which records the id in musicIds and closes the
 * dialog. On 88-ip servers, play first fetches the media library and proceeds only when the
 * uploaded entries report status 2; other servers play at once.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibResult
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.bean.FileItem
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.fileselectorutils.PermissionCheckUtils
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUploadBroadcast
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.VolumeTextWatcher

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicFileChildFragment3_5 : BroadcastBaseFragment() {
    val TAG = "MusicFileChild3_5"
    /**
     * Ids of successfully uploaded files, kept without duplicates and sent as the play list;
     * nothing in this class removes entries, so ids accumulate across uploads.
     */
    private var musicIds: ArrayList<Int> = arrayListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_music_file_child_3_5, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 is the request code passed to checkActivityPermissions in init.
        if (requestCode == 100) {
            val intervalFlag = grantResults.fold(true) { acc, i ->
                acc and (i == PackageManager.PERMISSION_GRANTED)
            }
            if (intervalFlag) {
                // Re-runs the selector's click handler so that, once the permission is held, it
                // goes on to open the file picker.
                requireView().findViewById<LinearLayout>(R.id.ll_select_music_file).performClick()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        // 200 is the request code used when launching LocalFileActivity, and the result must carry
        // that activity's RESULT_CODE_FILE.
        if (requestCode == 200 && resultCode == LocalFileActivity.RESULT_CODE_FILE) {
            val mlist = data.getParcelableArrayListExtra<FileItem>("file")!!
            if (mlist != null && mlist.size > 0) {
                requireView().findViewById<TextView>(R.id.tv_music_file).text =
                    mlist[0].name
                // The upload runs asynchronously; its result comes back through
                // onGetMediaLibIdEvent, which also closes the loading dialog shown next.
                RetrofitUploadBroadcast.get().startUploadFile(mlist[0].path, "music")
                showLoading(requireContext(), "正在上传文件，请稍后...")
            }
        }
    }

    /**
     * Delivered on the main thread so views can be touched. A null or empty errorMsg means
     * success. A repeated id is neither added nor toasted, while a failure resets the file label.
     * The loading dialog closes in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMediaLibIdEvent(data: GetMediaLibIdResult) {
        if (data.errorMsg.isNullOrEmpty()) {
            if (!musicIds.contains(data.id)) {
                musicIds.add(data.id)
                ToastUtil.show("上传成功")
            }
        } else {
            ToastUtil.show(data.errorMsg)
            requireView().findViewById<TextView>(R.id.tv_music_file)
                .setText(R.string.broadcast_please_select_music)
        }
        closeLoading()
    }

    override fun init() {
        requireView().findViewById<LinearLayout>(R.id.ll_select_music_file).setOnClickListener {
            // From API 30, WRITE_EXTERNAL_STORAGE alone is not used here; the dialog only opens
            // the system settings screen, and the user must tap the selector again after granting.
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    AlertDialog.Builder(requireContext())
                        .setMessage(
                            "本程序需要您同意允许访问所有文件权限"
                        )
                        .setPositiveButton("确定") { _, _ ->
                            Intent().apply {
                                action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                                startActivity(this)
                            }
                        }
                        .show()
                } else {
                    Intent(requireActivity(), LocalFileActivity::class.java).apply {
                        putExtra("fileType", "mp3")
                        startActivityForResult(this, 200)
                    }
                }
            } else {
                // The listener is registered before the check runs, so PermissionCheckUtils
                // already has the guidance toast when it reports.
                PermissionCheckUtils.setOnOnWantToOpenPermissionListener {
                    ToastUtil.show(
                        "请去设置的应用管理中打开应用读取内存的权限"
                    )
                }
                val res = PermissionCheckUtils.checkActivityPermissions(
                    requireActivity(),
                    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                    100,
                    null
                )
                // Only a result of 0 opens the picker immediately; otherwise the flow continues in
                // onRequestPermissionsResult with request code 100.
                if (res == 0) {
                    Intent(requireActivity(), LocalFileActivity::class.java).apply {
                        putExtra("fileType", "mp3")
                        startActivityForResult(this, 200)
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_broadcast_play).setOnClickListener {
            // On 88-ip servers, uploaded audio must finish processing before it can be played, so
            // the library status is checked first.
            if (GlobalData.BroadcastInfo.is88Ip()) {
                val body = GetMediaLibRequestBody()
                body.is_short = 1
                body.page_index = 1
                // A single page of up to 10000 entries lets the status check in getMediaLib see
                // the uploaded ids without paging.
                body.page_size = 10000
                body.totalNumber = 0
                getMediaLib(body)
            } else {
                requestPlay()
            }
        }

        requireView().findViewById<EditText>(R.id.et_task_volume)
            .setText(getLastBroadcastVolume().toString())
        requireView().findViewById<EditText>(R.id.et_task_volume)
            .addTextChangedListener(
                VolumeTextWatcher(
                    requireView().findViewById<EditText>(R.id.et_task_volume),
                    1,
                    100
                )
            )
    }

    /**
     * Refuses to play until at least one upload has succeeded. The volume field is bounded 1 to
     * 100 by its watcher, and an empty field sends 0.
     */
    private fun requestPlay() {
        if (musicIds.isEmpty()) {
            ToastUtil.show("请选择音乐")
            return
        }
        val volume = if (requireView().findViewById<EditText>(R.id.et_task_volume)
                .text.toString().length == 0
        ) 0 else {
            requireView().findViewById<EditText>(R.id.et_task_volume)
                .text.toString().toInt()
        }
        // The play-mode string differs by server type and must match what checkAndRequestMusicTask
        // expects for that server.
        val playMode = if (GlobalData.BroadcastInfo.is88Ip()) {
            "normal_play"
        } else {
            "normal_mode"
        }
        checkAndRequestMusicTask(musicIds, volume, playMode)
    }

    private fun getMediaLib(body: GetMediaLibRequestBody) {
        Retrofit.API.getMediaLib(
            body.is_short,
            body.page_index,
            body.page_size,
            body.totalNumber
        )
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<GetMediaLibResult>() {
                override fun onSuccess(result: GetMediaLibResult) {
                    // Starts false, so if none of the uploaded ids appear in the library result,
                    // play is refused. For ids [5, 7] with statuses 2 and 1, the loop breaks on 7
                    // with false.
                    var isEnable: Boolean = false

                    // Every library entry among the uploaded ids must have finished transcoding
                    for (item in result.data) {
                        if (musicIds.contains(item.id)) {
                            isEnable = item.status == 2
                            if (!isEnable) break
                        }
                    }

                    if (isEnable) {
                        requestPlay()
                    } else {
                        // Posting to the main looper lets the toast show whichever thread
                        // onSuccess runs on.
                        Handler(Looper.getMainLooper()).post {
                            com.branevia.futureclassroom.utils.ToastUtil.show("音频转码中，请稍后！")
                        }
                    }
                }

                override fun onFinish(isSuccess: Boolean) {
                    super.onFinish(isSuccess)
                }
            })
    }


}
