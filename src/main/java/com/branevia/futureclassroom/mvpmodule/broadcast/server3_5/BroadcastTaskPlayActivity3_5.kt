/*
 * Shows which broadcast tasks involve the current classroom's terminals. From here the user can
 * stop a task, remove a terminal from its task, or open the task creation screen. The presenter
 * sends the WebSocket requests and calls back showTasks, showTerminals and removeTask. The
 * activity keeps the latest terminal list for the bottom dialog and switches between the task list
 * and the no-task view by the task count. Stop and remove both ask for confirmation first.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.adapter.TerminalListAdapter
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.adapter.TaskListAdapter
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.DialogSettingLogout
import com.branevia.futureclassroom.widget.TerminalBottomDialog

/**
 * 3.5 及以上服务器的广播控制中心：当前教室终端上正在执行的任务，可停止任务、把终端移出任务、创建新任务
 */
class BroadcastTaskPlayActivity3_5 : BaseActivity<BroadcastTaskPlayPresenter3_5>(),
    BroadcastTaskPlayContract3_5.IBroadcastTaskPlayView {

    private val taskListAdapter = TaskListAdapter()

    /**
     * Filled by showTerminals. It starts empty, so opening the dialog before the first reply only
     * shows a toast.
     */
    private var terminals: List<BroadcastWSResponse.EndPointsArray> = emptyList()

    override fun getLayoutId(): Int = R.layout.broadcast_activity_task_play_3_5

    override fun createPresent(): BroadcastTaskPlayPresenter3_5 = BroadcastTaskPlayPresenter3_5(this)

    override fun activity(): Activity = this

    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    override fun init() {
        // 创建 presenter，它订阅广播WebSocket的返回
        getPresenter()
        findViewById<TextView>(R.id.tv_title).setText(R.string.broadcast_control_center)
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener { finish() }

        // The stop callback only opens a confirmation, and stopTask runs after the user taps OK.
        // The row leaves the list later, when the server's reply reaches the presenter, not here.
        taskListAdapter.onStopListener = object : TaskListAdapter.OnStopListener {
            override fun onStop(taskInfoArrayData: BroadcastWSResponse.TaskInfoArrayData) {
                DialogSettingLogout.Builder(this@BroadcastTaskPlayActivity3_5)
                    .setText(getString(R.string.broadcast_stop_task_confirm, taskInfoArrayData.taskName ?: ""))
                    .setCancelStr(getString(R.string.resource_cancel))
                    .setConfirmStr(getString(R.string.resource_sure))
                    .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                        override fun onClick() {
                            getPresenter().stopTask(taskInfoArrayData)
                        }
                    }).build().show()
            }
        }
        val rvTasks = findViewById<RecyclerView>(R.id.broadcast_rv_tasks)
        rvTasks.layoutManager = LinearLayoutManager(this)
        rvTasks.adapter = taskListAdapter

        findViewById<View>(R.id.broadcast_ll_terminals).setOnClickListener { showTerminalDialog() }

        findViewById<View>(R.id.broadcast_tv_create).setOnClickListener {
            startActivity(Intent(this, CreatBroadcastTaskActivity3_5::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, including coming back from task creation, so new
        // tasks appear without a manual reload.
        getPresenter().refresh()
    }

    /**
     * 终端列表，选择正在执行任务的终端可把它移出任务
     */
    private fun showTerminalDialog() {
        if (terminals.isEmpty()) {
            ToastUtil.show(R.string.broadcast_no_terminal)
            return
        }
        TerminalBottomDialog(this)
            .setData(terminals)
            .setOnItemClickListener(object : TerminalListAdapter.OnItemClickListener {
                override fun onClick(data: BroadcastWSResponse.EndPointsArray) {
                    // Only a terminal with status 2 and a task id can be removed; an idle
                    // terminal, for example status 1, gets a toast instead.
                    if (data.status != 2 || data.taskID.isNullOrEmpty()) {
                        ToastUtil.show(R.string.broadcast_terminal_not_in_task)
                        return
                    }
                    DialogSettingLogout.Builder(this@BroadcastTaskPlayActivity3_5)
                        .setText(getString(R.string.broadcast_remove_terminal_confirm, data.endpointName ?: "", data.taskName ?: ""))
                        .setCancelStr(getString(R.string.resource_cancel))
                        .setConfirmStr(getString(R.string.resource_sure))
                        .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                            override fun onClick() {
                                getPresenter().removeTerminal(data)
                            }
                        }).build().show()
                }
            }).show()
    }

    override fun showTasks(tasks: ArrayList<BroadcastWSResponse.TaskInfoArrayData>) {
        // The number returned by updateTasks is taken as the task count that decides between the
        // list and the empty view.
        val count = taskListAdapter.updateTasks(tasks)
        updateEmpty(count)
    }

    override fun removeTask(taskID: String) {
        // When deleteTask returns 0, removing the last task switches the screen to the empty view.
        updateEmpty(taskListAdapter.deleteTask(taskID))
    }

    override fun showTerminals(terminals: List<BroadcastWSResponse.EndPointsArray>) {
        this.terminals = terminals
        // Only the count is shown on screen; the full list is kept for the terminal dialog.
        findViewById<TextView>(R.id.broadcast_tv_terminal_count).text =
            getString(R.string.broadcast_terminal_count, terminals.size)
    }

    /**
     * The two views always swap: a count of 0 shows the no-task text and hides the list, and any
     * other count does the opposite.
     */
    private fun updateEmpty(count: Int) {
        findViewById<View>(R.id.broadcast_tv_no_task).visibility = if (count == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.broadcast_rv_tasks).visibility = if (count == 0) View.GONE else View.VISIBLE
    }
}
