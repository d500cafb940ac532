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
import com.branevia.futureclassroom.utils.StringUtil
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
    private var mDeviceAdapter: DeviceAdapter? = null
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
        recyclerDeviceContent.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mDeviceAdapter = DeviceAdapter(this)
        mDeviceAdapter!!.setOnDeviceClickListener(this)
        mDeviceAdapter!!.setOnDeviceSeekBarChangeListener(this)
        mDeviceAdapter!!.setOnDeviceSwitchListener(this)
        recyclerDeviceContent.adapter = mDeviceAdapter
        DevicesData.observe(this, Observer<MutableList<ConsoleDao>> { t ->
            if (t?.isEmpty() != false) {
                // A null or empty list only shows the exception view; the adapter keeps whatever
                // rows it last received.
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
        when (view.id) {
            //空调
            R.id.sbAirConditionProjector -> {
                if (isOpen) {
                    // The wind-direction view's tag holds its current step as an integer string. A
                    // non-integer tag throws here.
                    val windDirection = holder.civWindDirection!!.tag.toString().toInt()
                    // Turning on prefers the stored keep_arg. Without it, the current
                    // "temperature&direction" is sent instead, e.g. "26&2".
                    var cmd =
                        consoleDao.commonDevice?.keep_arg.let { if (StringUtil.isEmpty(it)) holder.tvTemperatureNumber!!.text.toString() + "&" + windDirection else it }
                    mPresenter!!.sendAir(consoleDao.id, "func_0", cmd!!, "", "execute_diydev")
                } else {
                    val windDirection = holder.civWindDirection!!.tag.toString().toInt()
                    // Turning off sends the fixed "1&1" and passes the current setting as the keep
                    // argument. That is the value the on branch prefers when it is present.
                    val keepArg =
                        holder.tvTemperatureNumber!!.text.toString() + "&" + windDirection
                    mPresenter!!.sendAir(consoleDao.id, "func_0", "1&1", keepArg, "execute_diydev")
                }
            }
            //调光设备
            R.id.sbDimmingQuipmentProjector -> {
                // The slider is usable only while the dimmer is on. Switching jumps it to full
                // (100) or zero, and the same value is sent.
                holder.sbDeviceVolume!!.isEnabled = isOpen
                holder.sbDeviceVolume!!.progress = if (isOpen) 100 else 0
                mPresenter!!.sendCustomize(consoleDao.id.toString(), "func_0", if (isOpen) "100" else "0", "execute_diydev")
            }
            //两键
            R.id.sbDeviceTwoKeyOne -> {
                // Switch commands have the form "=<id>,<N|F><key>#", where N is on and F is off.
                // For example, id 7 turning key 2 on gives "=7,N2#".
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
            //空调-升
            R.id.civAirPlus -> {
                // A disabled wind-direction control marks the air conditioner as off, so plus,
                // minus and direction clicks are ignored.
                if (!holder.civWindDirection!!.isEnabled) return
                val windDirection = holder.civWindDirection!!.tag.toString().toInt()
                var temperatureNum = holder.tvTemperatureNumber!!.text.toString().toInt()
                // The temperature stays within 16..30: 25 becomes 26, and 30 stays 30. The
                // displayed text must parse as an integer.
                temperatureNum = if (temperatureNum < 30) temperatureNum + 1 else temperatureNum
                mPresenter!!.sendAir(
                    consoleDao.id,
                    "func_0",
                    temperatureNum.toString() + "&" + windDirection,
                    "",
                    "execute_diydev"
                )
            }
            //空调-降
            R.id.civAirLess -> {
                if (!holder.civWindDirection!!.isEnabled) return
                val windDirection = holder.civWindDirection!!.tag.toString().toInt()
                var temperatureNum = holder.tvTemperatureNumber!!.text.toString().toInt()
                temperatureNum = if (temperatureNum > 16) temperatureNum - 1 else temperatureNum
                mPresenter!!.sendAir(
                    consoleDao.id,
                    "func_0",
                    temperatureNum.toString() + "&" + windDirection,
                    "",
                    "execute_diydev"
                )
            }
            //空调-风向
            R.id.civWindDirection -> {
                if (!holder.civWindDirection!!.isEnabled) return
                val temperature = holder.tvTemperatureNumber!!.text.toString().toInt()
                var windDirection = holder.civWindDirection!!.tag.toString().toInt()
                // The direction cycles 1→2→3→4→1. A value above 4 is sent unchanged.
                if (windDirection < 4) {
                    windDirection += 1
                } else if (windDirection == 4) {
                    windDirection = 1
                }
                mPresenter!!.sendAir(
                    consoleDao.id,
                    "func_0",
                    holder.tvTemperatureNumber!!.text.toString().toInt().toString() + "&" + windDirection,
                    "",
                    "execute_diydev"
                )
            }
            //声光
            R.id.sbDeviceDetector -> {
                // The command is the opposite of the current selected state: a selected detector
                // is sent F, an unselected one N.
                mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (view.isSelected) "F" else "N") + "1#")
            }
            R.id.tvProjectionScreenUp, R.id.tvCurtainEquipmentOpen -> {
                // Projection screens and curtains share the same commands on key 1: P for up/open,
                // S for stop, Q for down/close.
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
                // Opening and closing the projector are func_0 and func_1 of the same custom
                // device, with no argument.
                var comm = "func_0"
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
                    mPresenter!!.sendData(it, "ops_pc_switch")
                }
            }
            //自定义功能按钮，tag 为功能名
            R.id.positionBorder -> {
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
        // Every slider callback sends its progress right away as the func_0 argument, so one drag
        // can send many commands.
        mPresenter!!.sendCustomize(consoleDao.id.toString(), "func_0", progress.toString(), "execute_diydev")
    }

    override fun onClick(v: View?) {
        // A null view throws here instead of being ignored.
        when(v!!.id){
            R.id.iv_exit ->{
                finish()
            }
        }
    }

}
