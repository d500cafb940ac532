/*
 * Shows a remote-control screen that lists classroom devices and turns each gesture on a row into
 * a command sent through the presenter. Rows come from the shared DevicesData stream. A null or
 * empty list shows the error view instead of updating the adapter. The adapter reports switch
 * flips, clicks and seek-bar moves back to this activity, which picks a command by the id of the
 * view that fired. Relay-style devices get text of the form "=id,<letter><key>#"; air
 * conditioning, dimmers, projectors and custom buttons go through sendAir or sendCustomize with
 * "execute_diydev".
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.app.Activity
import android.view.View
import android.widget.SeekBar

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.mvpmodule.console.bean.DevicesData
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleFragment3_5
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.DelayProgressDialog
import com.branevia.futureclassroom.widget.SwitchButton

import kotlinx.android.synthetic.main.activity_device.*

import org.json.JSONObject

//遥控器界面
class DeviceActivity : BaseActivity<DevicePresenter>(), DeviceContract.IDeviceView,
    DeviceAdapter.OnDeviceClickListener,
    DeviceAdapter.OnDeviceSwitchListener,
    DeviceAdapter.OnDeviceSeekBarChangeListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in initData before the observer is registered, so the observer's update call finds
     * it set.
     */
    private var mDeviceAdapter: DeviceAdapter? = null
    /**
     * Shared by the projector and OPS actions. Each show call passes a status text and 5000 as its
     * second argument.
     */
    private var mDelayProgressDialog: DelayProgressDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_device
    }

    override fun activity(): Activity {
        return this
    }

    override fun createPresent(): DevicePresenter {
        return DevicePresenter(this)
    }

    override fun skin(skin: Int) {

    }

    /**
     * initView creates the dialog and the exit listener before initData wires up the list.
     */
    override fun init() {
        initView()
        initData()
    }

    override fun toast(hint: String) {
    }

    private fun initView() {
        mDelayProgressDialog = DelayProgressDialog(this)
        iv_exit.setOnClickListener(this)
        tv_title.text = getString(R.string.device_title_name)
    }

    private fun initData() {
        // All three listeners are attached before the adapter is placed on the list and before
        // observing starts, so rows bound from the first emission already report to this activity.
        recyclerDeviceContent.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mDeviceAdapter = DeviceAdapter(this)
        mDeviceAdapter!!.setOnDeviceClickListener(this)
        mDeviceAdapter!!.setOnDeviceSeekBarChangeListener(this)
        mDeviceAdapter!!.setOnDeviceSwitchListener(this)
        recyclerDeviceContent.adapter = mDeviceAdapter
        // Observing with this activity as lifecycle owner ties delivery to its lifecycle. A null
        // or empty list only shows icDeviceException and leaves the adapter's previous rows in
        // place.
        DevicesData.observe(this, Observer<MutableList<ConsoleDao>> { t ->
            if (t?.isEmpty() != false) {
                icDeviceException.visibility = View.VISIBLE
            } else {
                mDeviceAdapter!!.update(t)
                icDeviceException.visibility = View.GONE
            }
        })
        presenter
    }

    override fun onRefresh() {
    }

    //开关项修改
    override fun onDeviceSwitchChange(
        holder: DeviceAdapter.ViewHolder,
        view: SwitchButton,
        isOpen: Boolean,
        consoleDao: ConsoleDao,
        position: Int
    ) {
        // Only the listed switch ids send anything; any other id falls through without a command.
        when (view.id) {
            //空调
            R.id.sbAirConditionProjector -> {
                // As the 3.5 console: on sends the row's command, off sends "1&1" keeping it.
                val command = ConsoleFragment3_5.getCommand(holder, view.id)
                if (isOpen) {
                    mPresenter!!.sendAir(consoleDao.id, "func_0", command, "", "execute_diydev")
                } else {
                    mPresenter!!.sendAir(consoleDao.id, "func_0", "1&1", command, "execute_diydev")
                }
            }
            //调光设备
            R.id.sbDimmingQuipmentProjector -> {
                // The dimmer switch also drives the slider. On enables it at 100, off disables it
                // at 0, and the same level is sent as text, so switching on sends "100".
                holder.sbDeviceVolume!!.isEnabled = isOpen
                holder.sbDeviceVolume!!.progress = if (isOpen) 100 else 0
                mPresenter!!.sendCustomize(consoleDao.id.toString(), "func_0", if (isOpen) "100" else "0", "execute_diydev")
            }
            //两键
            R.id.sbDeviceTwoKeyOne -> {
                // Example: device id 7 switched on sends "=7,N1#" and switched off sends "=7,F1#".
                // The trailing digit selects the key, 1 to 3.
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (isOpen) "N" else "F") + "1#")
            }
            R.id.sbDeviceTwoKeyTwo -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (isOpen) "N" else "F") + "2#")
            }
            //三键
            R.id.sbDeviceThreeKeyOne -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (isOpen) "N" else "F") + "1#")
            }
            R.id.sbDeviceThreeKeyTwo -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (isOpen) "N" else "F") + "2#")
            }
            R.id.sbDeviceThreeKeyThree -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (isOpen) "N" else "F") + "3#")
            }
            //一键
            R.id.sbDeviceOneKey -> {
                // Builds the same strings as the first key of the two-key branch, written out per
                // state.
                if (isOpen) {
                    mPresenter!!.sendDevice("=" + consoleDao.id + "," + "N" + "1#")
                } else {
                    mPresenter!!.sendDevice("=" + consoleDao.id + "," + "F" + "1#")
                }
            }
        }
    }

    //点击事件
    override fun onDeviceClickChange(
        holder: DeviceAdapter.ViewHolder,
        view: View,
        consoleDao: ConsoleDao,
        pos: Int
    ) {
        when (view.id) {
            //空调：温度、模式、风速、风向，命令与 3.5 控制台相同
            R.id.civAirPlus, R.id.civAirLess, R.id.airConditionSwitch,
            R.id.airConditionWindAuto, R.id.airConditionWindOne, R.id.airConditionWindTwo, R.id.airConditionWindThree,
            R.id.upDownWindDirection, R.id.leftRightWindDirection, R.id.allWindDirection, R.id.windDirectionClose -> {
                // Air-condition buttons only show a hint while the row's power switch is off, so
                // no temperature, mode or wind command is sent to a unit that is switched off.
                if (!holder.sbAirCondition!!.isOpen()) {
                    ToastUtil.show(R.string.please_turn_on_the_air_conditioner_first)
                    return
                }
                mPresenter!!.sendAir(consoleDao.id, "func_0", ConsoleFragment3_5.getCommand(holder, view.id), "", "execute_diydev")
            }
            //声光
            R.id.sbDeviceDetector -> {
                // Sends the opposite of the current selected state: selected sends "F", unselected
                // sends "N". The selection itself is not changed here.
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (view.isSelected) "F" else "N") + "1#")
            }
            // Screen and curtain rows share codes on key 1: up and open send P, stop sends S, and
            // down and turn-off send Q.
            R.id.tvProjectionScreenUp, R.id.tvCurtainEquipmentOpen -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + "P1#")
            }
            R.id.tvProjectionScreenStop, R.id.tvCurtainEquipmentStop -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + "S1#")
            }
            R.id.tvProjectionScreenDown, R.id.tvCurtainEquipmentTurnOff -> {
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + "Q1#")
            }
            //投影机
            R.id.navProjectorOpen -> {
                var comm = "func_0"
                // func_0 opens and func_1 closes the projector, both with an empty value, while
                // the dialog shows the matching text.
                mDelayProgressDialog?.show(getString(R.string.console_opening_projector), 5000)
                mPresenter!!.sendCustomize(consoleDao.id.toString(), comm, "", "execute_diydev")
            }
            R.id.navProjectorClose -> {
                var comm = "func_1"
                mDelayProgressDialog?.show(getString(R.string.console_closing_projector), 5000)
                mPresenter!!.sendCustomize(consoleDao.id.toString(), comm, "", "execute_diydev")
            }
            R.id.tv_ops_open -> {
                //开关OPS
                val tag = if (view.isSelected) {
                    mDelayProgressDialog?.show(getString(R.string.console_closing_ops), 5000)
                    1
                } else {
                    mDelayProgressDialog?.show(getString(R.string.console_opening_ops), 5000)
                    0
                }
                JSONObject().apply {
                    put("operation", tag)
                }.let {
                    // Unlike the other actions, OPS goes through sendData as a JSON body under
                    // "ops_pc_switch", for example {"operation":1}.
                    mPresenter!!.sendData(it, "ops_pc_switch")
                }
            }
            //自定义功能按钮，tag 为功能名
            2134168267 -> {
                // Custom buttons carry their function name in the view tag. That name is sent as
                // the command with an empty value.
                mPresenter!!.sendCustomize(consoleDao.id.toString(),  view.tag.toString(), "", "execute_diydev")
            }
        }
    }

    //滑动条修改
    override fun onDeviceSeekBarChange(
        holder: DeviceAdapter.ViewHolder,
        view: SeekBar,
        progress: Int,
        consoleDao: ConsoleDao,
        position: Int
    ) {
        // Each reported slider change sends its progress as the func_0 value, so a progress of 40
        // sends "40". How often this fires during a drag depends on the adapter.
        mPresenter!!.sendCustomize(consoleDao.id.toString(), "func_0", progress.toString(), "execute_diydev")
    }

    override fun onClick(v: View?) {
        // v is assumed non-null. Only the exit icon is handled, and it closes the screen.
        when(v!!.id){
            R.id.iv_exit ->{
                finish()
            }
        }
    }

}
