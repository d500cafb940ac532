/*
 * Lets the user pick a local mp3, upload it, and start a voice broadcast task on the current
 * classroom's terminals. Tapping the select area checks storage permission (request 100) and opens
 * LocalFileActivity (request 200). The picked file is then uploaded, and its id comes back later
 * as a GetMediaLibIdResult event that fills mChildMusicId. Tapping play fetches the terminal list
 * and hands it to requestPlay. requestPlay validates the inputs, collects matching terminal ids,
 * creates the task, posts BroadcastTypeEvent("0"), then opens BroadcastTaskPlayActivity and
 * finishes the host activity.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastTypeEvent
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdResult
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.bean.FileItem
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.fileselectorutils.PermissionCheckUtils
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUploadBroadcast
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.NavigationTab

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicFileChildFragment : BroadcastDialogFragment() {

    /**
     * IPdevice_id values of the terminals chosen in requestPlay; they are cleared and rebuilt on
     * every call, so ids from an earlier attempt are never sent.
     */
    private var mTerminalId: ArrayList<Int> = ArrayList()
    /**
     * Stays null until a successful upload event arrives; requestPlay refuses to create a task
     * while it is null.
     */
    private var mChildMusicId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_file_child, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
        // onActivityCreated on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onActivityCreated, so the bus stops holding and calling
        // this fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    fun init() {
        val cycleTimesStr = requireView().findViewById<EditText>(R.id.et_cycle_times).text.toString()

        val taskVolumeStr = requireView().findViewById<EditText>(R.id.et_task_volume).text.toString()

        requireView().findViewById<ConstraintLayout>(R.id.cl_select_content).setOnClickListener {
            PermissionCheckUtils.setOnOnWantToOpenPermissionListener(object : PermissionCheckUtils.OnWantToOpenPermissionListener {
                override fun onWantToOpenPermission() {
                    ToastUtil.show("请去设置的应用管理中打开应用读取内存的权限")
                }
            })

            val manifestPermissionScanning = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // A return of 0 leads straight to the picker; the request code 100 passed here is the
            // one onRequestPermissionsResult matches before opening the same picker.
            if (PermissionCheckUtils.checkActivityPermissions(activity, manifestPermissionScanning, 100, null) == 0) {
                val intent = Intent(activity, LocalFileActivity::class.java)
                intent.putExtra("fileType", "mp3")
                // Request code 200 is the one onActivityResult checks before reading the chosen
                // files.
                startActivityForResult(intent, 200)
            }
        }

        // The terminal list is fetched fresh on each tap, and only a successful response reaches
        // requestPlay.
        requireView().findViewById<TextView>(R.id.tv_broadcast_play).setOnClickListener {

            // 获取可用终端
            Retrofit.getAPI().getTerminalArray()
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<List<GetTerminalArray>>() {
                        override fun onSuccess(bean: List<GetTerminalArray>) {
                            requestPlay(bean)
                        }
                    })


        }


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts true and is ANDed with every result, so one denial makes it false; for example,
        // [GRANTED, DENIED] gives false.
        var permissionChecked = true
        for (res in grantResults) {
            permissionChecked = permissionChecked and (res == PackageManager.PERMISSION_GRANTED)
        }
        when (requestCode) {
            100 -> {
                if (permissionChecked) {
                    val intent = Intent(activity, LocalFileActivity::class.java)
                    intent.putExtra("fileType", "mp3")

                    startActivityForResult(intent, 200)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent, as when the picker closes without returning a result, ends handling here.
        if (data == null) {
            return
        }

        // Only a picker result with LocalFileActivity.RESULT_CODE_FILE for request 200 is used.
        if (requestCode == 200 && resultCode == LocalFileActivity.RESULT_CODE_FILE) {
            val list = data.getParcelableArrayListExtra<FileItem>("file")!!

            if (list != null && list.size > 0) {

                // Only the first chosen file is used. Its name goes on the tab, and its upload
                // starts; the resulting id arrives later through onGetMediaLibIdEvent.
                requireView().findViewById<NavigationTab>(R.id.nt_select_music).setLabel(list[0].name)

                RetrofitUploadBroadcast.get().startUploadFile(list[0].path, "music")
            }
        }


    }

    /**
     * 音频文件上传成功通知后,保存文件id
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMediaLibIdEvent(data: GetMediaLibIdResult) {
        // A non-empty errorMsg means the upload failed, so it is shown and mChildMusicId keeps its
        // previous value.
        if (!data.errorMsg.isNullOrEmpty()) {
            ToastUtil.show(data.errorMsg)
            return
        }

        mChildMusicId = data.id

        ToastUtil.show("上传成功")
    }

    fun requestPlay(bean: List<GetTerminalArray>?) {
        val cycleTimesStr = requireView().findViewById<EditText>(R.id.et_cycle_times).text.toString()

        val taskVolumeStr = requireView().findViewById<EditText>(R.id.et_task_volume).text.toString()

        // The checks run in order and the first failure shows a toast and stops. For example, with
        // a file uploaded, cycle "11" fails the 1–10 range, and cycle "3" with volume "0" fails
        // the 1–100 volume range.
        if (mChildMusicId == null) {
            ToastUtil.show("请上传语音文件")
            return
        } else if (TextUtils.isEmpty(cycleTimesStr)) {
            ToastUtil.show("请输入循环次数")
            return
        } else if (cycleTimesStr.toInt() < 1 || cycleTimesStr.toInt() > 10) {
            ToastUtil.show("请输入1~10的循环次数")
            return
        } else if (TextUtils.isEmpty(taskVolumeStr)) {
            ToastUtil.show("请输入音量")
            return
        } else if (taskVolumeStr.toInt() < 1 || taskVolumeStr.toInt() > 100) {
            ToastUtil.show("请输入1~100的任务音量")
            return
        }


        if (bean!!.size < 0) {
            return
        }

        mTerminalId.clear()

        for (item in bean!!) {
            // A terminal counts only when its status is 1 and its id equals
            // GlobalData.currentClassroomID; for each such terminal, its IPdevice_id is what is
            // sent.
            if (item.status == 1 && item.id == GlobalData.currentClassroomID) { //当前选择的终端
                mTerminalId.add(item.IPdevice_id)
            }
        }

        // No matching terminal means no request is made.
        if (mTerminalId.size <= 0) {
            ToastUtil.show("没有可用的终端")
            return
        }

        // The loading dialog is closed in both onSuccess and onError, so it never stays open after
        // the request ends.
        showLoading(activity!!, "请稍等...")
        Retrofit.getAPI().creatVoiceBroadcastTask(
                mChildMusicId!!,
                cycleTimesStr.toInt(),
                taskVolumeStr.toInt(),
                mTerminalId.toIntArray()
        )
                .compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(bean: Any) {
                        closeLoading()
                        // The fragment may have been detached before the response arrived; in that
                        // case nothing further happens.
                        val activity = activity ?: return
                        val intent = Intent(activity, BroadcastTaskPlayActivity::class.java)

                        //创建的语音任务,操作类型为0
                        EventBus.getDefault().post(BroadcastTypeEvent("0"))

                        // The play screen is started before the host activity finishes, so the
                        // user lands on the task screen rather than returning to this picker.
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    override fun onError(errorMsg: String) {
                        closeLoading()
                    }
                })
    }
}
