/*
 * Lets the user pick a local txt file, uploads it, and then creates a text broadcast task for
 * terminals in the current classroom. The select area checks storage permission, with request code
 * 100 falling back to onRequestPermissionsResult, and then opens LocalFileActivity with request
 * code 200. The result starts an upload, and a later EventBus event fills mTxtFilePath and
 * mTxtFileName. Pressing play fetches the terminal list and hands it to requestPlay, which fails
 * validation until that event has arrived.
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

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastTypeEvent
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetMediaLibIdRequestBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.LocalFileActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.bean.FileItem
import com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.fileselectorutils.PermissionCheckUtils
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUploadBroadcast
import com.branevia.futureclassroom.utils.ToastUtil

import kotlinx.android.synthetic.main.fragment_text_file_child.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TextFileChildFragment : BroadcastDialogFragment() {
    /**
     * Stays null until onFileDetailEvent runs, so choosing a file alone does not enable playing.
     */
    private var mTxtFilePath: String? = null
    private var mTxtFileName: String? = null
    /**
     * Rebuilt from scratch on every requestPlay call.
     */
    private var mTerminalId = ArrayList<Int>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text_file_child, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    fun init(){
        cl_select_content.setOnClickListener {
            // Installed before the check so that a prompt to enable storage permission in app
            // settings is ready if the check invokes it.
            PermissionCheckUtils.setOnOnWantToOpenPermissionListener {
                ToastUtil.show("请去设置的应用管理中打开应用读取内存的权限")
            }

            // A return of 0 opens the picker at once; otherwise the grant result arrives in
            // onRequestPermissionsResult under code 100, which opens the same picker.
            if (PermissionCheckUtils.checkActivityPermissions(
                    activity, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 100, null
                )==0) {
                val intent = Intent(activity, LocalFileActivity::class.java)
                intent.putExtra("fileType", "txt")
                // Request code 200 is the one onActivityResult accepts.
                startActivityForResult(intent, 200)
            }
        }

        tv_broadcast_play.setOnClickListener {
            // The terminal list is fetched again on each press, so terminal status is read at play
            // time.
            Retrofit.API.getTerminalArray().compose(RxHelper.resultToData())
                .subscribe(object :
                    ErrorToastObserver<List<GetTerminalArray>>() {
                    override fun onSuccess(t: List<GetTerminalArray>) {
                        requestPlay(t)
                    }

                })
        }
    }

    fun requestPlay(terminalId: List<GetTerminalArray>){
        val times = et_cycle_times.text.toString()
        val volume = et_task_volume.text.toString()

        // Checked first, so a missing upload is reported even when the other fields are filled.
        if (TextUtils.isEmpty(mTxtFileName)|| TextUtils.isEmpty(mTxtFilePath)){
            ToastUtil.show("请上传文本文件")
            return
        }

        if (TextUtils.isEmpty(times)){
            ToastUtil.show("请输入循环次数")
            return
        }else{
            // Accepts 1 to 10 inclusive; for example, "0" and "11" are rejected and "10" passes.
            if (times.toInt()<1 || times.toInt()>10 ){
                ToastUtil.show("请输入1~10的循环次数")
                return
            }
        }
        if (TextUtils.isEmpty(volume)){
            ToastUtil.show("请输入音量")
            return
        }else{
            // Accepts 1 to 100 inclusive.
            if (volume.toInt()<1 || volume.toInt() > 100 ){
                ToastUtil.show("请输入1~100的任务音量")
                return
            }
        }
        if (terminalId.size < 0){
            return
        }
        mTerminalId.clear()
        terminalId.forEach {
            // Keeps only entries with status 1 whose id equals the current classroom. For example,
            // two entries with status 1, of which only one matches the classroom, yield a single
            // IPdevice_id.
            if (it.status == 1 && it.id == GlobalData.currentClassroomID){
                mTerminalId.add(it.IPdevice_id)
            }
        }
        if (mTerminalId.isEmpty()){
            ToastUtil.show("没有可用的终端")
            return
        }
        // Both callbacks below close this loading dialog.
        showLoading(activity!!, "请稍等...")
        // Sends the uploaded name and path, the parsed times and volume, and the collected
        // terminal ids as an int array.
        Retrofit.API.creatTxtBroadcastTask(0,times.toInt(),mTxtFileName!!,volume.toInt(),"",mTxtFilePath!!,5,mTerminalId.toIntArray()).compose(RxHelper.resultToData()).subscribe(object : ErrorToastObserver<Any>(){
            override fun onSuccess(t: Any) {
                closeLoading()
                // The fragment may have detached while the request ran; in that case nothing more
                // happens.
                val activity = activity ?: return
                val intent = Intent(activity, BroadcastTaskPlayActivity::class.java)
                // The event is posted before the play activity starts, and the host activity is
                // then finished.
                EventBus.getDefault().post(BroadcastTypeEvent("1"))
                activity.startActivity(intent)
                activity.finish()
            }
            override fun onError(errorMsg: String) {
                // Every failure shows the same message about choosing a txt file within 1000
                // characters, whatever the server error was.
                ToastUtil.show("请选择1000字以内的txt文件")
                closeLoading()
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            100 -> {
                // Kotlin's all returns true on an empty array, so an empty grantResults counts as
                // granted here.
                val allTrue = grantResults.all { grantRes -> grantRes == PackageManager.PERMISSION_GRANTED }
                if (!allTrue) {
                    return
                }
                val intent = Intent(activity, LocalFileActivity::class.java)
                intent.putExtra("fileType", "txt")
                startActivityForResult(intent, 200)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null){
            return
        }
        // Only picker results carrying LocalFileActivity.RESULT_CODE_FILE are handled.
        if (requestCode == 200 && resultCode == LocalFileActivity.RESULT_CODE_FILE){
            val fileBeen: ArrayList<FileItem> = data.getParcelableArrayListExtra("file")
            if (fileBeen !=null && fileBeen.size > 0){
                // Only the first selected file is used.
                nt_select_text_file.setLabel(fileBeen[0].name)
                // The upload runs separately; its result arrives through onFileDetailEvent, not
                // here.
                RetrofitUploadBroadcast.get().startUploadFile(fileBeen[0].path,"type")
            }
        }

    }

    // Upload finished: remember the server-side file for the broadcast task
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileDetailEvent(event: GetMediaLibIdRequestBody) {
        mTxtFilePath = event.path
        mTxtFileName = event.name
        ToastUtil.show("上传成功")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onActivityCreated.
        EventBus.getDefault().unregister(this)
    }
}
