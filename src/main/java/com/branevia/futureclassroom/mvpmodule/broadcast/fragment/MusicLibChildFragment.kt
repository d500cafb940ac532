/*
 * Lets the user pick a media-library track and start a voice broadcast of it on the current
 * classroom's online terminals. Clicking the content area opens SelectMusicBottomMenuFragment.
 * EventBus events then deliver a folder (MediaLibData.Data) and a track
 * (MediaLibData.Data.Children), which build the label and store the track id. Clicking play
 * fetches the terminal list. requestPlay then validates the form, collects matching device ids and
 * submits the task. On success it opens BroadcastTaskPlayActivity, posts BroadcastTypeEvent("0")
 * and finishes the host activity.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastTypeEvent
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_music_lib_child.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicLibChildFragment : BroadcastDialogFragment() {
    /**
     * Kept so the track-selection handler can dismiss the sheet once a track is chosen; every
     * click on the content area replaces it with a new instance.
     */
    private var mBottomMenuFragment: SelectMusicBottomMenuFragment? = null
    //目录名
    private var mSelectMusicName: String? = null
    //选择的音乐id
    private var mChildMusicId:Int?=null

    /**
     * Device ids sent with the task; cleared and refilled on every requestPlay call, so ids from
     * an earlier click never carry over.
     */
    private val mTerminalId = ArrayList<Int>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_music_lib_child, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The isRegistered guard keeps a repeated onActivityCreated from registering the same
        // subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    /**
     * A folder choice resets the label to the folder name alone, so the following track event
     * extends it; folder "Songs" then track "Anthem" shows "Songs > Anthem".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMusicFolderNameEvent(data: MediaLibData.Data) {
        mSelectMusicName=data.name
        tv_choosed_song.text = "${data.name}"
    }
    /**
     * A track choice closes the bottom sheet, appends the track name to the label and records the
     * id that requestPlay later sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMusicNameEvent(data: MediaLibData.Data.Children) {
        mBottomMenuFragment?.dismiss()
        mSelectMusicName+=" > ${data.name}"
        tv_choosed_song.text = "$mSelectMusicName"
        mChildMusicId=data.id
    }

    fun init() {
        // The sheet is shown only while fragmentManager is non-null, that is, while the fragment
        // is attached.
        cl_select_content.setOnClickListener() {
            mBottomMenuFragment = SelectMusicBottomMenuFragment()
            fragmentManager?.let { mBottomMenuFragment!!.show(it, "BottomMenuFragment") }
        }
        tv_broadcast_play.setOnClickListener() {
            // The terminal list is fetched again on each click, so the filter in requestPlay sees
            // current status; on a failed fetch requestPlay is not reached.
            Retrofit.API
                .getTerminalArray()
                .compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<List<GetTerminalArray>>() {
                    override fun onSuccess(result: List<GetTerminalArray>) {
                        requestPlay(result)
                    }
                })

        }
    }


    /**
     * Checks run in order and stop at the first failure with a toast: a track must be chosen, the
     * loop count must be 1 to 10 and the volume 1 to 100, both inclusive; a loop count of "11" or
     * a volume of "0" is rejected before any terminal is examined.
     */
    fun requestPlay(terminalId: List<GetTerminalArray>) {

        val loopNum = et_cycle_times.text.toString()
        val taskVolume = et_task_volume.text.toString()

        if (mChildMusicId == null) {
            ToastUtil.show("请选择媒体库音乐")
            return
        }

        if (TextUtils.isEmpty(loopNum)) {
            ToastUtil.show("请输入循环次数")
            return
        }
        if (loopNum.toInt() < 1 || loopNum.toInt() > 10) {
            ToastUtil.show("请输入1~10的循环次数")
            return
        }
        if (TextUtils.isEmpty(taskVolume)) {
            ToastUtil.show("请输入音量")
            return
        }
        if (taskVolume.toInt() < 1 || taskVolume.toInt() > 100) {
            ToastUtil.show("请输入1~100的任务音量")
            return
        }

        if (terminalId.size < 0) {
            return
        }

        // 筛选当前教室在线终端的设备id
        mTerminalId.clear()
        // Only entries with status 1 whose id equals GlobalData.currentClassroomID add their
        // iPdevice_id; entries (status 1, matching id), (status 0, matching id) and (status 1,
        // other id) yield one device id.
        for (i in terminalId) {
            if (i.status != 1) {
            } else if (i.id == GlobalData.currentClassroomID) {
                mTerminalId.add(i.iPdevice_id!!)
            }
        }

        if (mTerminalId.isEmpty()) {
            ToastUtil.show("没有可用的终端")
            return
        }

        // Loading starts only after every check has passed, so the early returns above leave no
        // dialog open; onSuccess and onError both close it.
        showLoading(activity!!, "请稍等...")

        Retrofit.API
            .creatVoiceBroadcastTask(
                mChildMusicId!!,
                loopNum.toInt(),
                taskVolume.toInt(),
                mTerminalId.toIntArray()
            )
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Any>() {
                override fun onSuccess(result: Any) {
                    closeLoading()
                    // If the fragment has detached by the time the response arrives, activity is
                    // null and navigation is skipped.
                    val activity = activity ?: return
                    val intent = Intent(activity, BroadcastTaskPlayActivity::class.java)
                    activity.startActivity(intent)
                    // Posted after startActivity and before finish; the text fragment posts "1"
                    // instead.
                    EventBus.getDefault().post(BroadcastTypeEvent("0"))
                    activity.finish()
                }

                override fun onError(errorMsg: String) {
                    closeLoading()
                }
            })
    }

    /**
     * Pairs with the registration in onActivityCreated, so the fragment stops receiving selection
     * events once destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
