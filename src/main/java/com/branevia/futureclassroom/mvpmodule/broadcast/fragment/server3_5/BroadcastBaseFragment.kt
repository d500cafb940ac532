/*
 * Base dialog fragment that turns the choices made in the hosting CreatBroadcastTaskActivity3_5
 * into a music or text broadcast task for one terminal. Each check method reads the task name and
 * terminal from the host activity, fills a request body, and sends it straight away or after a
 * confirmation dialog when the terminal status is 2. The request methods store the volume in
 * SPCache, show a loading dialog, and send the task over IpWebSocketTool or over Retrofit
 * depending on GlobalData.BroadcastInfo.is88Ip(). The Retrofit path finishes the activity in its
 * observer, while the websocket path waits for a BroadcastWSResponse delivered through EventBus to
 * onTaskIdDetail.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

import android.os.Bundle

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateTextBroadcastTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.CreateVoiceAnnouncementTaskBody
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.BroadcastDialogFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.CreatBroadcastTaskActivity3_5
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.DialogSettingLogout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BroadcastBaseFragment : BroadcastDialogFragment() {

    /**
     * SPCache key for the volume of the last sent task; both request methods write it and
     * getLastBroadcastVolume reads it.
     */
    private val KEY_LAST_BROADCAST_VOLUME = "KEY_LAST_BROADCAST_VOLUME"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registration happens before init so replies to tasks sent from subclass setup already
        // reach onTaskIdDetail; the check avoids registering twice when onActivityCreated runs
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    /**
     * Subclass setup hook, called once the fragment is registered on EventBus.
     */
    abstract fun init()


    override fun onDestroy() {
        super.onDestroy()
        // Stops onTaskIdDetail from receiving events after the fragment is destroyed.
        EventBus.getDefault().unregister(this)
    }

    fun getLastBroadcastVolume(): Int {
        // Gives 50 until some task has been sent and its volume saved.
        return SPCache.getInstance().getInt(KEY_LAST_BROADCAST_VOLUME, 50)
    }

    /**
     * The host activity must be CreatBroadcastTaskActivity3_5, or the casts throw. The music ids
     * become the body's array unchanged, e.g. [3, 7] gives intArrayOf(3, 7), and the body always
     * targets one terminal.
     */
    protected fun checkAndRequestMusicTask(
        musicIds: List<Int>,
        volume: Int,
        playMode: String
    ) {
        val taskName = (activity as CreatBroadcastTaskActivity3_5).getTaskName()
        if (taskName.isEmpty()) {
            ToastUtil.show("请输入任务名称")
            return
        }
        // Kotlin length counts UTF-16 units, so 20 characters pass and 21 are rejected.
        if (taskName.length > 20) {
            ToastUtil.show("任务名称不能超过20个字符")
            return
        }
        val terminal = (activity as CreatBroadcastTaskActivity3_5).getTerminal()
        if (terminal == null) {
            ToastUtil.show("请选择终端")
            return
        }
        val body = CreateVoiceAnnouncementTaskBody(
            musicIds.toIntArray(),
            volume,
            playMode,
            taskName,
            intArrayOf(terminal.endpointID)
        )
        // Terminal is busy: ask for confirmation before sending the task
        if (terminal.status == 2) {
            // Cancelling the dialog sends nothing; the body built above is captured by the OK
            // listener.
            DialogSettingLogout.Builder(context).setText(getString(R.string.terminal_is_performing))
                .setCancelStr(getString(R.string.resource_cancel))
                .setConfirmStr(getString(R.string.resource_sure))
                .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                    override fun onClick() {
                        requestMusicTask(body)
                    }

                }).build().show()
        } else {
            requestMusicTask(body)
        }

    }

    /**
     * Fills the caller's body in place with the task name and terminal id, then follows the same
     * confirm-or-send path as the music task.
     */
    protected fun checkAndRequestTextTask(body: CreateTextBroadcastTaskBody) {
        val taskName = (activity as CreatBroadcastTaskActivity3_5).getTaskName()
        if (taskName.isEmpty()) {
            ToastUtil.show("请输入任务名称")
            return
        }
        val terminal = (activity as CreatBroadcastTaskActivity3_5).getTerminal()
        if (terminal == null) {
            ToastUtil.show("请选择终端")
            return
        }
        body.task_name = taskName
        body.terminal_id = intArrayOf(terminal.endpointID)
        if (terminal.status == 2) {
            DialogSettingLogout.Builder(context).setText(getString(R.string.terminal_is_performing))
                .setCancelStr(getString(R.string.resource_cancel))
                .setConfirmStr(getString(R.string.resource_sure))
                .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                    override fun onClick() {
                        requestTextTask(body)
                    }

                }).build().show()
        } else {
            requestTextTask(body)
        }

    }

    /**
     * The volume is saved before sending, so getLastBroadcastVolume returns it even if the request
     * fails; activity!! throws if the fragment is detached.
     */
    private fun requestMusicTask(body: CreateVoiceAnnouncementTaskBody) {
        showLoading(activity!!, "请稍等...")
        SPCache.getInstance().putInt(KEY_LAST_BROADCAST_VOLUME, body.volume)
        if (GlobalData.BroadcastInfo.is88Ip()) {
            // No callback here: the outcome arrives later as a BroadcastWSResponse handled by
            // onTaskIdDetail, which finishes the activity or closes the loading dialog.
            IpWebSocketTool.createMusicBroadcastTask(body)
        } else {
            Retrofit.API.createVoiceAnnouncementTask(body)
                .compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        // The response can arrive after the fragment has left its activity, hence
                        // the null check.
                        if (activity != null)
                            activity!!.finish()
                    }

                    override fun onFinish(isSuccess: Boolean) {
                        super.onFinish(isSuccess)
                        // Runs on both outcomes, so the loading dialog never outlives the request.
                        closeLoading()
                    }
                })
        }
    }

    private fun requestTextTask(body: CreateTextBroadcastTaskBody) {
        showLoading(activity!!, "请稍等...")
        // The text body's volume is nullable; null is stored as 50, the same value as the read
        // default.
        SPCache.getInstance().putInt(KEY_LAST_BROADCAST_VOLUME, body.volume ?: 50)
        if (GlobalData.BroadcastInfo.is88Ip()) {
            IpWebSocketTool.createTextBroadcastTask(body)
        } else {
            Retrofit.API.createATextBroadcastTask(body)
                .compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        if (activity != null)
                            activity!!.finish()
                    }

                    override fun onFinish(isSuccess: Boolean) {
                        super.onFinish(isSuccess)
                        closeLoading()
                    }
                })
        }
    }

    /**
     * Delivered on the main thread because it touches the activity and shows toasts. Only events
     * with this action code and a TTS or music task type are handled. A result of 200 finishes the
     * host and leaves the loading dialog up. Any other result shows the server message and closes
     * the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskIdDetail(event: BroadcastWSResponse) {
        if ("begin_ms2c_create_server_task" == event.actioncode && (
                    event.data.taskType == Config.Tag.TASK_TYPE_TTS
                            || event.data.taskType == Config.Tag.TASK_TYPE_MUSIC
                    )
        )
            // The braceless outer if takes this whole if/else as its body.
            if (event.result == 200) {
                activity?.finish()
            } else {
                ToastUtil.show(event.return_message)
                closeLoading()
            }
    }

}
