/*
 * Collects typed text and starts a text broadcast on the current classroom's online terminals. A
 * TextWatcher keeps a live character count against a limit of 1000. Clicking play fetches the
 * terminal list. requestPlay then validates text, loop count and volume, picks matching device ids
 * and submits the task through creatTxtBroadcastTask. On success it posts BroadcastTypeEvent("1"),
 * opens BroadcastTaskPlayActivity and finishes the host activity; EventBus registration lasts from
 * onActivityCreated to onDestroy.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastTypeEvent
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.GetTerminalArray
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_text_content_child.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TextContentChildFragment : BroadcastDialogFragment() {

    /**
     * Device ids sent with the task; cleared and refilled on every requestPlay call.
     */
    private val mTerminalId = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_text_content_child,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The guard keeps a repeated onActivityCreated from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMusicFolderNameEvent(data: String) {

    }

    fun init() {
        et_text_content_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Reads the field's current length rather than the callback arguments; 37 typed
            // characters show "37/1000". The 1000 limit itself is checked in requestPlay.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tv_word_num.text = "${et_text_content_input.text.length}/1000"
            }
        })
        // The terminal list is fetched again on each click; on a failed fetch requestPlay is not
        // reached.
        tv_broadcast_play.setOnClickListener() {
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
     * Checks run in order and stop at the first failure with a toast: the text must be non-empty
     * and at most 1000 characters, the loop count 1 to 10 and the volume 1 to 100; 1001 characters
     * are rejected before the loop count is checked.
     */
    fun requestPlay(terminalId: List<GetTerminalArray>) {

        val loopNum = et_cycle_times.text.toString()
        val taskVolume = et_task_volume.text.toString()
        val textContent = et_text_content_input.text.toString()

        if (TextUtils.isEmpty(textContent)) {
            ToastUtil.show("请输入文本内容")
            return
        }
        if (textContent.length > 1000) {
            ToastUtil.show("文本内容最多为1000字，请重新输入！")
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
        // iPdevice_id; an entry with status 0 is skipped even when its id matches.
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
        // dialog open.
        showLoading(activity!!, "请稍等...")

        // The literal arguments are the same on every call; only loop count, volume, text and
        // device ids come from the form. doOnError closes the loading dialog on any upstream error
        // before the observer handles it.
        Retrofit.API
            .creatTxtBroadcastTask(
                0,
                loopNum.toInt(),
                "",
                taskVolume.toInt(),
                textContent,
                "",
                5, mTerminalId.toIntArray()
            )
            .compose(RxHelper.resultToData())
            .doOnError { closeLoading() }
            .subscribe(object : ErrorToastObserver<Any>() {
                override fun onSuccess(result: Any) {
                    closeLoading()
                    // If the fragment has detached by the time the response arrives, activity is
                    // null and navigation is skipped.
                    val activity = activity ?: return
                    val intent = Intent(activity, BroadcastTaskPlayActivity::class.java)
                    // Here the event is posted before startActivity, the reverse of the music
                    // fragment's order.
                    EventBus.getDefault().post(BroadcastTypeEvent("1"))
                    activity.startActivity(intent)
                    activity.finish()
                }

            })

    }

    /**
     * Pairs with the registration in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
