/*
 * Drives the classroom console screen. It lets the user pick a classroom, shows that room's device
 * rows, audio sliders, video-source buttons, scenes and sensor chips, and passes each user action
 * to ConsolePresenter3_5. init runs initView and then initData, whose autoRefresh calls onRefresh;
 * getInfo then picks a classroom, and setClsText resets DevicesData and the device adapter and
 * asks the presenter for that room's data. The presenter answers through the view callbacks, which
 * redraw widgets and keep mStatus, mLineStatus and mSwitchVideoIndex current. onClick and
 * isCanControl read those fields before any command is sent.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseFragment
import com.branevia.futureclassroom.event.WSDeviceCommonEvent
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.bean.Classroom
import com.branevia.futureclassroom.mvpmodule.broadcast.server3_5.BroadcastTaskPlayActivity3_5
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesAdapter
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.mvpmodule.console.bean.DeskTopMikeStatus
import com.branevia.futureclassroom.mvpmodule.console.bean.DevicesData
import com.branevia.futureclassroom.mvpmodule.console.bean.LuMiDevice
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceAdapter
import com.branevia.futureclassroom.mvpmodule.interfaces.IAdapterClickListener
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity.Companion.NIGHT_MODE
import com.branevia.futureclassroom.mvpmodule.scenes.ScenesActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor.ClassMonitoringActivity
import com.branevia.futureclassroom.net.retrofit.ResultObserver
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.IntentUtil
import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.utils.ScreenUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.CanClosedFlowLayout
import com.branevia.futureclassroom.widget.MySeekBar
import com.branevia.futureclassroom.widget.RecycleViewDivider
import com.branevia.futureclassroom.widget.SensorStatusView
import com.branevia.futureclassroom.widget.SwitchButton
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import com.yzq.zxinglibrary.bean.IdentifyCodeEvent
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_console_3_5.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own listener for clicks, sliders, switches, pull-to-refresh, scene-list taps
 * and classroom-popup picks. Each callback therefore tells sources apart by view identity or view
 * id, not by separate listener objects.
 */
class ConsoleFragment3_5 : BaseFragment<ConsolePresenter3_5>(),
    ConsoleContract3_5.IConsoleView,
    View.OnClickListener,
    IAdapterClickListener,
    ConsoleClsRoomPopAdapter3_5.IOnConsoleClsRoomPopListener,
    SeekBar.OnSeekBarChangeListener,
    OnRefreshListener, SwitchButton.OnSwitchListener{
    /**
     * Console state set only by onLineStatus. The value 2 means disabled: every control except the
     * broadcast, monitor and classroom-picker views is blocked with a toast.
     */
    private var mStatus = 0
    /**
     * Index of the selected video source: 0 to 4 for the five nav buttons, or -1 for none. It
     * changes only in switchVideoView, so a source click does not move the highlight until the
     * presenter calls switchVideo.
     */
    private var  mSwitchVideoIndex = 0

    /**
     * Online state set by onLineStatus. The value 1 means online; 2 blocks controls with the
     * offline toast. It starts at 0, and the onLineStatus(1,2) call in initView sets it to 2.
     */
    private var mLineStatus = 0

    /**
     * Holds the popup only while it is shown. The popup's dismiss listener sets it back to null,
     * so a non-null value means the popup is open.
     */
    private var mConsoleClsRoomPopup: ConsoleClsRoomPopup3_5? = null

    private var mActivity: Activity? = null

    private var mConsoleScenesAdapter: ConsoleScenesAdapter? = null
    /**
     * The first two entries are always the built-in class-begin and class-over scenes from
     * addTwoData. Scenes from the server follow from index 2, which is why positions 0 and 1 are
     * special in adapterClick and acceptScenes.
     */
    private var mScenesDataList = mutableListOf<ConsoleScenesBean>()
    internal var mDeviceAdapter: DeviceAdapter? = null
    /**
     * Id of the customize device with type 26, stored by the DevicesData observer. While it is
     * null, toggling switch_OneMachine sends nothing.
     */
    private var oneMachineID: Int? = null
    override fun activity(): Activity {
        // Throws if the fragment is not attached. The presenter should only call this while the
        // view exists.
        return activity!!
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_console_3_5
    }

    override fun createPresenter(): ConsolePresenter3_5 {
        return ConsolePresenter3_5(this)
    }

    /**
     * initView must run first because it registers the refresh listener. The autoRefresh at the
     * end of initData depends on that listener to start loading.
     */
    override fun init() {
        // 基础初始化
        initView()
        initData()
    }

    private fun initView() {
        mActivity = activity

        // Pulling down calls onRefresh, which reloads the classroom list and reconnects broadcast.
        freshLayoutConsole.setOnRefreshListener(this)
        tvConsoleTopCls.setOnClickListener(this)
        ivShowClsRoom.setOnClickListener(this)

        ivConsoleScenesIcon.setOnClickListener(this)
        navTDesktopPc.setOnClickListener(this)
        navTLaptop.setOnClickListener(this)
        natTVideoBooth.setOnClickListener(this)
        navTMultimedia.setOnClickListener(this)
        navTProjector.setOnClickListener(this)

        sbHDMIVolume.setOnSeekBarChangeListener(this)
        sbBroadcastOVolume.setOnSeekBarChangeListener(this)
        sbMICVolume.setOnSeekBarChangeListener(this)
        sbOneMachine.setOnSeekBarChangeListener(this)
        sbRemoteRecording.setOnSeekBarChangeListener(this)
        sbDesktopMicOVolume.setOnSeekBarChangeListener(this)

        switch_hanging_mic_mute.setOnSwitchListener(this)
        switch_desktop_mic_mute.setOnSwitchListener(this)
        switch_OneMachine.setOnSwitchListener(this)

        tvBroadcast.setOnClickListener(this)
        tvMonitor.setOnClickListener(this)
        ivExpansionStatus.setOnClickListener(this)
        // The collapsible flow layout reports whether its chips need more lines than the collapsed
        // height allows. The expand arrow is shown only then.
        flow_status.setExceedCloseLinesListener(object : CanClosedFlowLayout.ExceedCloseLinesListener {
            override fun onCall(exceed: Boolean) {//内容超过限制
                ivExpansionStatus.visibility = if (exceed) View.VISIBLE else View.GONE
            }
        })
        // Each pull first closes an open classroom popup so it does not stay over the refreshing
        // list. Refresh is always allowed and load-more is never allowed.
        freshLayoutConsole.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            //是否还能刷新
            override fun canRefresh(content: View?): Boolean {
                if (mConsoleClsRoomPopup != null) {
                    mConsoleClsRoomPopup!!.dismiss()
                }
                return true
            }

            //是否还能加载
            override fun canLoadMore(content: View?): Boolean {
                return false
            }
        })
        // Starts in the enabled-but-offline state. Sliders are zeroed and disabled and no video
        // source is selected until the presenter reports the real status.
        onLineStatus(1,2)
    }

    private fun initData() {
        // Width -1 is MATCH_PARENT. The height of 0 is replaced by the status bar height, so
        // vStatusBar reserves exactly the space under the system status bar.
        val layoutParams = LinearLayout.LayoutParams(-1, 0)
        layoutParams.height = ScreenUtil.getStatusBarHeight(mActivity as Context)
        vStatusBar.layoutParams = layoutParams

        // The built-in scenes are added before the adapter is created, so the first frame already
        // shows class-begin and class-over.
        addTwoData()

        recyclerScenes.layoutManager = LinearLayoutManager(mActivity as Context, LinearLayoutManager.HORIZONTAL, false)
        recyclerScenes.addItemDecoration(
            RecycleViewDivider(
                mActivity as Context,
                0,
                0,
                8,
                0,
                0
            )
        )
        // The adapter shares mScenesDataList, and the fragment itself is the click listener, so
        // taps arrive in adapterClick.
        mConsoleScenesAdapter = ConsoleScenesAdapter(activity!!, mScenesDataList, this)
        recyclerScenes.adapter = mConsoleScenesAdapter

        // Applies the current night-mode colours. It also redraws the status badge and video
        // selection from the fields just set by onLineStatus.
        skin(NIGHT_MODE)

        // Starts the first load through onRefresh instead of calling getInfo directly, so the
        // refresh spinner and refreshBack stay in step.
        freshLayoutConsole.autoRefresh()

        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initData from failing. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 刷新设备列表
     */
    private fun initDevicesList() {
        // The first call builds the adapter and its observer. Later calls, made on each classroom
        // switch, only clear the rows, so the old room's devices disappear until DevicesData
        // delivers the new list.
        if (mDeviceAdapter == null) {
            setDeviceAdapter()
        } else {
            mDeviceAdapter!!.clear()
        }
    }

    private fun setDeviceAdapter() {

        // setDeviceAdapter runs only while mDeviceAdapter is null, so the three callbacks and the
        // DevicesData observer below are attached once for each adapter instance.
        recyclerDeviceContent.layoutManager = LinearLayoutManager(context)

        mDeviceAdapter = DeviceAdapter(context!!)
        mDeviceAdapter!!.setOnDeviceClickListener(DeviceClickChangeListener(this))
        mDeviceAdapter!!.setOnDeviceSeekBarChangeListener(object : DeviceAdapter.OnDeviceSeekBarChangeListener {
            override fun onDeviceSeekBarChange(
                holder: DeviceAdapter.ViewHolder,
                view: SeekBar,
                progress: Int,
                consoleDao: ConsoleDao,
                position: Int
            ) {
                // Every device callback starts with isCanControl, which also shows the reason
                // toast. A blocked slider move is dropped without sending anything.
                if (!isCanControl()) {
                    return
                }
                // A device slider sends its device id, the literal "func_0", the progress as text
                // and "execute_diydev" through the presenter. The value is sent for each change
                // the adapter reports.
                mPresenter!!.sendCustomize(
                    consoleDao.id.toString(),
                    "func_0",
                    progress.toString(),
                    "execute_diydev"
                )
            }
        })
        mDeviceAdapter!!.setOnDeviceSwitchListener(object : DeviceAdapter.OnDeviceSwitchListener {
            override fun onDeviceSwitchChange(
                holder: DeviceAdapter.ViewHolder,
                view: SwitchButton,
                isOpen: Boolean,
                consoleDao: ConsoleDao,
                position: Int
            ) {
                // Blocked switch changes return before the operation time is recorded, so only
                // commands that are actually sent update that time.
                if (!isCanControl()) {
                    return
                }


                // Records the operation time for this row before the command is sent.
                mDeviceAdapter!!.updateDeviceOperationTime(position, consoleDao.id)
                // Multi-key switches build "=<id>,N<k>#" to turn on and "=<id>,F<k>#" to turn off,
                // where k is the key number within the device. For example, device id 12 with its
                // second key switched off sends "=12,F2#".
                when (view.id) {
                    R.id.sbDeviceOneKey -> {// 定制开关1
                        mPresenter!!.sendDevice(
                            "=${consoleDao.id}${if (!isOpen) ",F1#" else ",N1#"}"
                        )
                    }

                    R.id.sbDeviceTwoKeyOne -> {// 二路定制开关1
                        mPresenter!!.sendDevice(
                            "=${consoleDao.id}${if (!isOpen) ",F1#" else ",N1#"}"
                        )
                    }
                    R.id.sbDeviceTwoKeyTwo -> {// 二路定制开关2
                        mPresenter!!.sendDevice(
                            "=${consoleDao.id}${if (!isOpen) ",F2#" else ",N2#"}"
                        )
                    }

                    R.id.sbDeviceThreeKeyOne -> {// 三路定制开关1
                        mPresenter!!.sendDevice(
                            "=${consoleDao.id}${if (!isOpen) ",F1#" else ",N1#"}"
                        )
                    }
                    R.id.sbDeviceThreeKeyTwo -> {// 三路定制开关2
                        mPresenter!!.sendDevice(
                            "=${consoleDao.id}${if (!isOpen) ",F2#" else ",N2#"}"
                        )
                    }
                    R.id.sbDeviceThreeKeyThree -> {// 三路定制开关3
                        mPresenter!!.sendDevice(
                            "=${consoleDao.id}${if (!isOpen) ",F3#" else ",N3#"}"
                        )
                    }

                    // Turning on sends the full command from getCommand as the third argument with
                    // an empty fourth. Turning off sends the literal "1&1" third and moves the
                    // current command to the fourth argument.
                    R.id.sbAirConditionProjector -> {
                        // 空调开关
                        if (isOpen) {
                            mPresenter!!.sendAir(
                                consoleDao.id,
                                "func_0",
                                getCommand(holder, R.id.sbAirConditionProjector),
                                "",
                                "execute_diydev"
                            )
                        } else {
                            mPresenter!!.sendAir(
                                consoleDao.id,
                                "func_0",
                                "1&1",
                                getCommand(holder, R.id.sbAirConditionProjector),
                                "execute_diydev"
                            )
                        }
                    }
                    // The dimming switch drives its own slider to 100 or 0 and enables the slider
                    // only while on. The row then matches the value sent.
                    R.id.sbDimmingQuipmentProjector -> {
                        // 调光设备开关，同步进度条
                        holder.sbDeviceVolume!!.isEnabled = isOpen
                        holder.sbDeviceVolume!!.progress = if (isOpen) 100 else 0
                        mPresenter!!.sendCustomize(
                            consoleDao.id.toString(),
                            "func_0",
                            if (isOpen) "100" else "0",
                            "execute_diydev"
                        )
                    }
                }
            }
        })
        recyclerDeviceContent.adapter = mDeviceAdapter

        // Runs on each DevicesData change while the fragment is started. The incoming list is
        // changed in place: rows are added or removed before it reaches the adapter.
        DevicesData.observe(this, Observer {
            // This branch covers device types containing the checked substring, except the one
            // exact type excluded here. The else branch handles only the single type it names.
            if ((GlobalData.deviceType?.contains("TS-9230") == true && GlobalData.deviceType != "TS-9230P1")) {
                // 查找是否存在语音转写类型设备
                val voiceTranslation = it.firstOrNull { it.id == 9901 }
                // The synthetic voice-transcription row, with id and type 9901, is added only when
                // none is present. It also needs a projector, meaning a customize device of type
                // 9, and GlobalData.isSupportTranslate. Repeated emissions therefore never
                // duplicate it.
                if (voiceTranslation == null) {
                    // 查找自定义设备中是是否包含投影仪
                    val projectors = it.filter { it.deviceType == DevicesData.DeviceType.CUSTOMIZE_DEVICE && it.type == 9 }
                    // 包含投影仪且支持语音转写时，生成一条语音转写类型设备，集中在下面UI处理
                    if (projectors.isNotEmpty() && GlobalData.isSupportTranslate) {
                        val bean = ConsoleDao()
                        bean.name = "语音转写"
                        bean.deviceType = DevicesData.DeviceType.CUSTOMIZE_DEVICE
                        bean.id = 9901
                        bean.type = 9901
                        it.add(bean)
                    }
                }

                //去掉投影仪PC设备
                var ce:ConsoleDao?=null
                it.forEach{
                    if(it.type==9&& it.opsBean!=null){
                        if (it.opsBean!!.plug_state==1) {
                            ce=it
                            navTProjector.visibility=View.GONE
                        } else {
                            navTProjector.visibility=View.VISIBLE
                        }
                    }
                }
                if(ce!=null){
                    it.remove(ce)
                }
            }else{
                // For this type, any type-9 row hides the projector button. The row is dropped
                // when it reports plug_state 1, or when it has no opsBean and carries the exact
                // name tested here.
                if(GlobalData.deviceType=="TS-9210P"){
                    //去掉投影仪PC设备
                    var ce:ConsoleDao?=null
                    it.forEach{
                        if(it.type==9 ){
                            //去掉投影课堂设备
                            navTProjector.visibility=View.GONE
                            if (it.opsBean!=null&&it.opsBean!!.plug_state==1){
                                ce=it
                            }else if (it.name=="ops电脑"&&it.opsBean==null){
                                ce=it
                            }

                        }
                    }
                    if(ce!=null){
                        it.remove(ce)
                    }
                }
            }
            // The adapter receives the filtered list before the empty check, so an empty list
            // still clears the rows.
            mDeviceAdapter!!.update(it)

            // On an empty list the panel visibilities below are not touched and keep their
            // previous values.
            if (it.isNullOrEmpty()) {
                return@Observer
            }

            // Only customize devices decide which extra audio panels appear. Each panel is keyed
            // by a device type number.
            val customize = it.filter {
                it.deviceType == DevicesData.DeviceType.CUSTOMIZE_DEVICE
            }
            // For the listed device types, the panels depend on device types: type 26 shows the
            // one-machine panel, type 23 the hanging-mic mute panel and type 22 the
            // remote-recording panel. All other device types hide all three.
            if (GlobalData.deviceType == "TS-9230P" ||
                GlobalData.deviceType == "TS-9230P2" || GlobalData.deviceType == "TS-9230U"
                || GlobalData.deviceType == "TS-9230S2" || GlobalData.deviceType == "TS-9230S1") {

                clOneMachine.visibility = if (customize.firstOrNull { it.type == 26 } == null) View.GONE else View.VISIBLE
                // The one-machine switch is drawn open when the device's commonDevice.func is
                // "func_0". This matches onStatusChanged, which sends func_0 for open and func_1
                // for closed.
                customize.firstOrNull { it.type == 26 }?.let { bean ->
                    oneMachineID = bean.id
                    switch_OneMachine.setOpen(bean.commonDevice?.func == "func_0")
                }
                clHangingWheatMute.visibility = if (customize.firstOrNull { it.type == 23 } == null) View.GONE else View.VISIBLE
                clRemoteRecording.visibility = if (customize.firstOrNull { it.type == 22 } == null) View.GONE else View.VISIBLE
            } else {
                clOneMachine.visibility = View.GONE
                clHangingWheatMute.visibility = View.GONE
                clRemoteRecording.visibility = View.GONE

            }
            // The desktop-mic slider and mute panels follow the presence of a type-25 customize
            // device for every device type.
            clDesktopMicMute.visibility = if (customize.firstOrNull { it.type == 25 } == null) View.GONE else View.VISIBLE
            clDesktopMic.visibility = if (customize.firstOrNull { it.type == 25 } == null) View.GONE else View.VISIBLE


        })
    }

    /**
     * Runs on the main thread. Only the desktop-mic connection action is handled: its JSON data is
     * parsed into DeskTopMikeStatus and passed to the adapter. Other action codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceCommonEvent) {
        when (event.actionCode) {
            "desktopmike_connect_status" -> {
                // 桌麦连接状态
                val data = GsonUtils.fromJson(event.data, DeskTopMikeStatus::class.java)
                mDeviceAdapter?.updateDeskTopMikeStatus(data.connect_status)
            }
        }
    }

    /**
     * A scan result of 1 means success. The classroom chosen is the first one in
     * GlobalData.classroomList whose first device's mac equals the scanned mac. If none matches,
     * nothing changes.
     */
    @Subscribe
    fun onEventMainThread(event: IdentifyCodeEvent) {
        //扫码切换教室
        event.result?.toInt()?.let {
            if (it == 1) {
                //扫描成功
                val classroom = GlobalData.classroomList?.firstOrNull { it.devices?.get(0)?.mac == event.mac }
                if (classroom != null) {
                    setClsText(classroom)
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData. Both event handlers stop receiving after this.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Builds the air-conditioner command from the row's current widgets, applying the tapped
         * control on top (the old console's DeviceActivity builds it here too). The format is
         * "temperature&wind", then "&heat" if the mode is heating, then "&direction" if a
         * direction is set. For example, with 26 shown, wind speed 2 selected,
         * heating, up-down direction, and the plus button tapped, it returns "27&2&heat&windupdown".
         * The temperature text must parse as an Int or parseInt throws.
         */
        fun getCommand(holder: DeviceAdapter.ViewHolder, viewId: Int): String {
            // The current temperature is read from the row's text, so the value shown is the base
            // for the plus and minus buttons.
            var temperature = Integer.parseInt(holder.tvTemperatureNumber!!.text.toString())
            val airConditionMode = if (holder.tvAirConditionMode!!.text == holder.itemView.resources.getString(R.string.air_condition_heating))
                "heat" else ""
            // Used when no wind button is selected. The command then carries wind 1.
            var airConditionWind = 1
            val air = when {
                holder.airConditionWindOne!!.isSelected -> 1
                holder.airConditionWindTwo!!.isSelected -> 2
                holder.airConditionWindThree!!.isSelected -> 3
                holder.airConditionWindAuto!!.isSelected -> 4
                else -> airConditionWind
            }

            val direction = when {
                holder.leftRightWindDirection!!.isSelected -> "windlfrt"
                holder.allWindDirection!!.isSelected -> "windupdownlfrt"
                holder.upDownWindDirection!!.isSelected -> "windupdown"
                holder.windDirectionClose!!.isSelected -> ""
                else -> ""
            }

            // Plus and minus keep the temperature within 16 to 30. At a bound the value stays and
            // a range toast is shown. For example, 30 with plus stays 30, and 17 with minus
            // becomes 16.
            when (viewId) {
                R.id.civAirLess -> {
                    if (temperature > 16) {
                        temperature -= 1
                    } else {
                        ToastUtil.show(R.string.temperature_range)
                    }
                }
                R.id.civAirPlus -> {
                    if (temperature < 30) {
                        temperature += 1
                    } else {
                        ToastUtil.show(R.string.temperature_range)
                    }
                }
            }

            var modeAir = airConditionMode
            // Tapping the mode switch flips between heating and no mode. Any other view keeps the
            // mode that is shown.
            if (viewId == R.id.airConditionSwitch) {
                modeAir = if (airConditionMode == "heat") "" else "heat"
            }

            // A tapped wind or direction button overrides what is currently selected, because the
            // widget's selected state has not changed yet when this runs.
            airConditionWind = when (viewId) {
                R.id.airConditionWindOne -> 1
                R.id.airConditionWindTwo -> 2
                R.id.airConditionWindThree -> 3
                R.id.airConditionWindAuto -> 4
                else -> air
            }

            var modeWindDirection = direction

            modeWindDirection = when (viewId) {
                R.id.leftRightWindDirection -> "windlfrt"
                R.id.allWindDirection -> "windupdownlfrt"
                R.id.upDownWindDirection -> "windupdown"
                R.id.windDirectionClose -> ""
                else -> modeWindDirection
            }

            // The mode and direction parts are omitted when empty. For example, 30 with plus
            // tapped, auto wind selected, no heating and direction closed gives "30&4".
            val sb = StringBuilder()
            if (modeAir.isEmpty()) {
                if (modeWindDirection.isEmpty()) {
                    sb.append("$temperature&$airConditionWind")
                } else {
                    sb.append("$temperature&$airConditionWind&$modeWindDirection")
                }
            } else {
                if (modeWindDirection.isEmpty()) {
                    sb.append("$temperature&$airConditionWind&$modeAir")
                } else {
                    sb.append("$temperature&$airConditionWind&$modeAir&$modeWindDirection")
                }
            }
            return sb.toString()
        }
    }

    /**
     * Keeps only classrooms that have at least one device, so later code can read devices[0]
     * without checking. A currentClassroomID of 0 takes the first room; an ID missing from the new
     * list also falls back to the first room.
     */
    private fun getInfo() {
        presenter?.requestClassroomList(object : ResultObserver<List<Classroom>>() {
            override fun onSuccess(result: List<Classroom>) {
                if (result.isNotEmpty()) {
                    val allData = result.filter { it.devices != null && it.devices!!.isNotEmpty() }
                    // The filtered list is saved even when empty, so showClsRoom and the scan
                    // handler see the same rooms as this method.
                    GlobalData.classroomList = allData
                    if (allData.isEmpty()) {
                        showException()
                        return
                    }

                    // setClsText returns at once when the chosen room equals
                    // GlobalData.currentClassroom. A refresh that keeps the same room therefore
                    // does not reload its devices here.
                    when (GlobalData.currentClassroomID) {
                        0 -> {
                            val result = allData
                            setClsText(result[0])
                        }
                        else -> {
                            val result = allData.filter { it.id == GlobalData.currentClassroomID }
                            if (result.isEmpty()) {
                                setClsText(allData[0])
                            } else {
                                setClsText(result[0])
                            }
                        }
                    }
                } else {
                    showException()
                }
            }

            override fun onError(errorMsg: String) {
                showException()
            }
        })
    }

    /**
     * Clears the global classroom selection and swaps the content for the error view. It also ends
     * any running refresh so the spinner does not hang.
     */
    private fun showException() {
        GlobalData.emptyClassroom()
        nsContent.visibility = View.GONE
        icConsoleException.visibility = View.VISIBLE
        refreshBack()
    }

    /**
     * The checks run in this order: network, then disabled (mStatus 2), then offline (mLineStatus
     * 2). In each case the broadcast, monitor and both classroom-picker views stay usable.
     */
    override fun onClick(view: View?) {
        if (!GlobalAppBean.isConnect && view?.id != R.id.tvBroadcast && view?.id != R.id.tvMonitor &&
            view?.id != R.id.tvConsoleTopCls && view?.id != R.id.ivShowClsRoom) {
            toast(getString(R.string.net_null_network))
            return
        }

        if (mStatus == 2) {
            if (view?.id != R.id.tvBroadcast && view?.id != R.id.tvMonitor &&
                view?.id != R.id.tvConsoleTopCls && view?.id != R.id.ivShowClsRoom) {
                toast(getString(R.string.console_control_disable))
                return
            }
        } else {
            if (mLineStatus == 2) {
                if (view?.id != R.id.tvBroadcast && view?.id != R.id.tvMonitor &&
                    view?.id != R.id.tvConsoleTopCls && view?.id != R.id.ivShowClsRoom) {
                    toast(getString(R.string.console_control_out_line))
                    return
                }
            }
        }

        when (view?.id) {
            R.id.tvConsoleTopCls -> {//选择教室
                showClsRoom(ivShowClsRoom)
            }
            R.id.ivShowClsRoom -> {//选择教室
                showClsRoom(ivShowClsRoom)
            }
            R.id.ivConsoleScenesIcon -> {//跳转到场景设置
                IntentUtil.jumpWithList(activity, ScenesActivity::class.java, "scenesDataList", mScenesDataList)
            }
            R.id.navTDesktopPc -> {//切换视频源
                    // Clicking the source that is already selected does nothing. Otherwise the
                    // send and the hint prompt are passed as a block to
                    // OperationPromptHelper.check, and the highlight moves only when the presenter
                    // calls switchVideo.
                    if (mSwitchVideoIndex != 0) {
                        OperationPromptHelper.check(context!!) {
                            mPresenter?.sendSwitchVideo(0)
                            OperationPromptHelper.operationPrompt(
                                requireView().findViewById<TextView>(R.id.tv_video_switch_hint),
                                requireView().findViewById<LinearLayout>(R.id.llVideoSwitch)
                            )
                        }
                    }
            }
            R.id.navTLaptop -> {//切换视频源
                if (mSwitchVideoIndex != 1) {
                    OperationPromptHelper.check(context!!) {
                        mPresenter?.sendSwitchVideo(1)
                        OperationPromptHelper.operationPrompt(
                            requireView().findViewById<TextView>(R.id.tv_video_switch_hint),
                            requireView().findViewById<LinearLayout>(R.id.llVideoSwitch)
                        )
                    }
                }
            }
            R.id.natTVideoBooth -> {//切换视频源
                if (mSwitchVideoIndex != 2) {
                    OperationPromptHelper.check(context!!) {
                        mPresenter?.sendSwitchVideo(2)
                        OperationPromptHelper.operationPrompt(
                            requireView().findViewById<TextView>(R.id.tv_video_switch_hint),
                            requireView().findViewById<LinearLayout>(R.id.llVideoSwitch)
                        )
                    }
                }
            }
            R.id.navTMultimedia -> {//切换视频源
                if (mSwitchVideoIndex != 3) {
                    OperationPromptHelper.check(context!!) {
                        mPresenter?.sendSwitchVideo(3)
                        OperationPromptHelper.operationPrompt(
                            requireView().findViewById<TextView>(R.id.tv_video_switch_hint),
                            requireView().findViewById<LinearLayout>(R.id.llVideoSwitch)
                        )
                    }
                }
            }
            R.id.navTProjector -> {//切换视频源
                if (mSwitchVideoIndex != 4) {
                    OperationPromptHelper.check(context!!) {
                        mPresenter?.sendSwitchVideo(4)
                        OperationPromptHelper.operationPrompt(
                            requireView().findViewById<TextView>(R.id.tv_video_switch_hint),
                            requireView().findViewById<LinearLayout>(R.id.llVideoSwitch)
                        )
                    }
                }
            }
            // Class monitoring opens only when getRegisterInfo reports true. Otherwise the
            // app-type toast is shown.
            R.id.tvMonitor ->{
                //班级监控
                VersionControl.getRegisterInfo { isKTV ->
                    if (isKTV) {
                        openClassMonitoring()
                    } else {
                        ToastUtil.show(R.string.toast_app_type)
                    }
                }
            }
            R.id.tvBroadcast -> {//广播控制中心
                VersionControl.getRegisterInfo { isKTV ->
                    if (isKTV) {
                        // The broadcast list is read from the current classroom, so the button
                        // does nothing useful until getInfo or a pick has set one.
                        if (GlobalData.currentClassroom == null) {
                            toast("请稍后再试")
                            return@getRegisterInfo
                        }
                        val devices = GlobalData.currentClassroom!!.broadcast
                        if (devices!!.isNotEmpty()) {
                            // Without an IP broadcast connection, the message depends on the
                            // server IP. A non-null IP that has not connected gives the
                            // registration-code message; otherwise the connection-failure message
                            // is shown. onRefresh sets the IP to "" rather than null, so after a
                            // refresh a failed connection gives the first message.
                            if (GlobalAppBean.isIpConnect) {
                                //如果是ip广播连接的，去控制中心
                                startActivity(
                                    Intent(
                                        activity,
                                        BroadcastTaskPlayActivity3_5::class.java
                                    )
                                )
                            } else {
                                //如果ip广播，没有连接成功，给出提示
                                if (GlobalData.BroadcastInfo.connect_server_broadcast_ip != null && !GlobalAppBean.isIpSuccessConnected) {
                                    ToastUtil.show("IP广播服务器注册码缺失或无效，请联系管理员配置")
                                } else {
                                    ToastUtil.show("IP广播服务器连接失败，请下拉刷新重试")
                                }

                            }
                        } else {
                            toast(getString(R.string.console_no_broadcasting_equipment))
                        }
                    } else {
                        ToastUtil.show(R.string.toast_app_type)
                    }
                }
            }
            // Toggles the chip area between collapsed and expanded. The arrow turns 180 degrees
            // each way over 250 ms.
            R.id.ivExpansionStatus -> {//展开状态
                if (!flow_status.isClose) {
                    flow_status.isClose = true
                    ObjectAnimator.ofFloat(ivExpansionStatus, "rotation", 180f, 360f).setDuration(250).start()
                } else {
                    flow_status.isClose = false
                    ObjectAnimator.ofFloat(ivExpansionStatus, "rotation", 0f, 180f).setDuration(250).start()
                }
            }
        }
    }

    /**
     * Sets isRefresh while the reload runs, so setClsText leaves the projector button as the
     * device observer set it. The broadcast token, IP and password are cleared before the
     * presenter fetches new ones.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        //刷新数据
        getInfo()
        isRefresh = true
        //刷新广播
        GlobalData.BroadcastInfo.broadcastIPToken = ""
        GlobalData.BroadcastInfo.connect_server_broadcast_ip = ""
        GlobalData.BroadcastInfo.connect_server_broadcast_password = ""
        presenter?.getBroadcastIPAndConnect()

    }

    /**
     * Ends the spinner only if a refresh is running. Clearing isRefresh there means later
     * classroom switches hide the projector button again.
     */
    override fun refreshBack() {

        if(GlobalData.BroadcastInfo.connect_server_broadcast_ip!=null) {
            Log.e("mira ip", GlobalData.BroadcastInfo.connect_server_broadcast_ip)
        }

        if (freshLayoutConsole.isRefreshing) {
            freshLayoutConsole.finishRefresh()
            isRefresh = false
        }
    }

    /**
     * The status value is not used. This callback only ends the refresh spinner.
     */
    @SuppressLint("SetTextI18n")
    override fun connectStatus(status: Int) {
        refreshBack()
    }

    /**
     * 传感器信息
     * @param celsius1 摄氏度
     * @param celsius2 湿度
     * @param celsius3 pm25
     */
    @Synchronized
    override fun celsius(celsius1: String, celsius2: String, celsius3: String) {
        // "0" is treated as no reading and removes the chip. Other values are shown with one
        // decimal: "23.46" gives "23.5℃". parseFloat throws on text that is not a number.
        // @Synchronized keeps both celsius overloads from interleaving.
        val df = DecimalFormat("0.0")

        if (celsius1 == "0") {
            removeSensorStatus("celsius")
        } else {
            // The PM2.5 value below is shown as received, without this one-decimal formatting.
            val decimal = df.format(java.lang.Float.parseFloat(celsius1))
            addSensorStatus(R.mipmap.kongzhi_icon_wendu_defalut, "$decimal℃", "celsius", 1)
        }

        if (celsius2 == "0") {
            removeSensorStatus("humidity")
        } else {
            val decimal = df.format(java.lang.Float.parseFloat(celsius2))
            addSensorStatus(R.mipmap.kongzhi_icon_wendu_defalut1, "$decimal%", "humidity", 2)
        }
        if (celsius3 == "0") {
            removeSensorStatus("PM2.5")
        } else {
            addSensorStatus(R.mipmap.kongzhi_icon_wendu_defalut2, "${celsius3}μg/m3", "PM2.5", 3)
        }
    }

    /**
     * Uses its own chip tags, such as humidity_AM319 and light, so its chips do not overwrite
     * those from the three-value overload. A missing or empty key removes its chip, and orders 1
     * to 6 fix the chip positions.
     */
    @SuppressLint("SetTextI18n")
    @Synchronized
    override fun celsius(map: HashMap<String, String>) {
        val df = DecimalFormat("0.0")
        val sensorKeys = listOf("co2", "humidity", "light_level", "temperature", "tvoc")

        val temperature = map["temperature"]
        if (temperature.isNullOrEmpty()) {
            removeSensorStatus("temperature")
        } else {
            val decimal = df.format(java.lang.Float.parseFloat(temperature))
            addSensorStatus(R.mipmap.kongzhi_icon_wendu_defalut, "$decimal℃", "temperature", 1)
        }

        val humidity = map["humidity"]
        if (humidity.isNullOrEmpty()) {
            removeSensorStatus("humidity_AM319")
        } else {
            val decimal = df.format(java.lang.Float.parseFloat(humidity))
            addSensorStatus(R.mipmap.kongzhi_icon_wendu_defalut1, "$decimal%", "humidity_AM319", 2)
        }

        val lightLevel = map["light_level"]
        if (lightLevel.isNullOrEmpty()) {
            removeSensorStatus("light")
        } else {
            //0-5lux 6-50lux 51-100lux 101-500lux 501-2000lux 2000lux以上
            var lightLevelContent = ""
            // Light level codes 0 to 5 become the lux ranges listed above. Any other code gives an
            // empty description but still shows the chip.
            lightLevelContent = when(lightLevel) {
                "0" -> "0-5lux"
                "1" -> "6-50lux"
                "2" -> "51-100lux"
                "3" -> "101-500lux"
                "4" -> "501-2000lux"
                "5" -> "2000lux以上"
                else -> {
                    ""
                }
            }

            addSensorStatus(R.mipmap.home_icon_yanwu_light, lightLevelContent, "light", 3)
        }
        val co2 = map["co2"]
        if (co2.isNullOrEmpty()) {
            removeSensorStatus("co2")
        } else {
            addSensorStatus(R.mipmap.home_icon_yanwu_co2, "${co2}ppm", "co2", 4)
        }
        val pm2_5 = map["pm2_5"]
        if (pm2_5.isNullOrEmpty()) {
            removeSensorStatus("pm2_5")
        } else {
            addSensorStatus(R.mipmap.kongzhi_icon_wendu_defalut2, "${pm2_5}μg/m3", "pm2_5", 5)
        }
        val tvoc = map["tvoc"]
        if (tvoc.isNullOrEmpty()) {
            removeSensorStatus("tvoc")
        } else {
            val decimal = df.format(java.lang.Float.parseFloat(tvoc))
            addSensorStatus(R.mipmap.home_icon_yanwu_qitiwuran, "${decimal}ug/m3", "tvoc", 6)
        }
        // Air emoji codes 1 to 3 pick the three images. Any other non-empty code uses the first
        // image.
        val emoji = map["emoji"]
        if (emoji.isNullOrEmpty()) {//空气表情
            iv_expression.visibility = View.GONE
        } else {
            iv_expression.visibility = View.VISIBLE
            iv_expression.setImageResource(when (emoji) {
                "1" -> R.mipmap.icon_expression_hao
                "2" -> R.mipmap.icon_expression_middle
                "3" -> R.mipmap.icon_expression_cha
                else -> R.mipmap.icon_expression_hao
            })
        }
    }

    @SuppressLint("SetTextI18n")
    override fun greenRice(devices: List<LuMiDevice>) {
        devices.forEachIndexed { index, device ->
            addSensorStatus(device.getStatusIcon(), device.getStatusDescription(), device.device_id, index + 100)
        }
        updateStatusNumber()
    }

    /**
     * Renumbers only when a chip was actually removed.
     */
    override fun greenRiceDelete(devices: LuMiDevice) {
        if (removeSensorStatus(devices.device_id)) {
            updateStatusNumber()
        }
    }

    /**
     * Numbers devices of the same type in list order. If two devices share type A and one has type
     * B, the A devices get 1 and 2 and B gets 0, since a type with a single device is not
     * numbered. The counts are reset at the end so the next run starts from scratch.
     */
    @SuppressLint("SetTextI18n")
    private fun updateStatusNumber() {
        LuMiDevice.luMiDevices.forEach { device ->
            val sensorStatusView = flow_status.findViewWithTag<SensorStatusView>(device.device_id)
            var number = LuMiDevice.getTypeNumber(device.type)
            if (number == null) {
                number = if (LuMiDevice.getDeviceTypeCountByType(device.type) > 1) {
                    LuMiDevice.saveTypeNumber(device.type, 1)
                    1
                } else {
                    0
                }
            } else {
                LuMiDevice.saveTypeNumber(device.type, ++number)
            }
            sensorStatusView.setStatusNumber(number)
        }

        LuMiDevice.resetTypeNumber()
    }

    /**
     * Looks up the chip by tag and reuses it if found, updating only its order, icon and text.
     * Otherwise a new chip is added with that order. The chip area is shown whenever it has any
     * children.
     */
    @SuppressLint("InflateParams")
    private fun addSensorStatus(icon: Int, description: String?, tag: String, order: Int = 100) {
        var sensorStatusView = flow_status.findViewWithTag<SensorStatusView>(tag)
        if (sensorStatusView == null) {
            sensorStatusView = SensorStatusView(context!!)
            sensorStatusView.tag = tag
            val layoutParams = CanClosedFlowLayout.LayoutParams(order, CanClosedFlowLayout.LayoutParams.WRAP_CONTENT, CanClosedFlowLayout.LayoutParams.WRAP_CONTENT)
            flow_status.addView(sensorStatusView, layoutParams)
        } else {
            val params = sensorStatusView.layoutParams as CanClosedFlowLayout.LayoutParams
            params.order = order
            sensorStatusView.layoutParams = params
        }
        sensorStatusView.setStatusIcon(icon)
        sensorStatusView.setStatusDescription(description)

        flow_status.visibility = if (flow_status.childCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Returns true only when a chip with the tag existed and was removed. Callers use this to skip
     * renumbering.
     */
    private fun removeSensorStatus(tag: String): Boolean {
        val sensorStatusView = flow_status.findViewWithTag<SensorStatusView>(tag)
        if (sensorStatusView != null) {
            flow_status.removeView(sensorStatusView)
            flow_status.visibility = if (flow_status.childCount > 0) View.VISIBLE else View.GONE
        } else {
            return false
        }
        return true
    }

    /**
     * Clears the stored device list as well as the chips, so devices from the previous classroom
     * are not renumbered or shown again.
     */
    private fun removeAllSensorStatus() {
        LuMiDevice.removeAll()

        flow_status.removeAllViews()
        flow_status.visibility = View.GONE
        //切换教室时隐藏空气表情和展开按钮
        iv_expression.visibility = View.GONE
        ivExpansionStatus.visibility = View.GONE

    }

    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    /**
     * Chooses colours from NIGHT_MODE rather than the skin argument. It redraws the status badge,
     * video selection and both lists so their items pick up the new colours.
     */
    override fun skin(skin: Int) {
        if (NIGHT_MODE == 0) {
            ivConsoleScenesIcon.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorCommonTextClsFloor))
            freshLayoutConsole.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.colorCommonConsoleBody))
        } else {
            ivConsoleScenesIcon.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorCommonTextClsFloor_night))
            freshLayoutConsole.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.colorCommonConsoleBody_night))
        }
        onLineStatus(mStatus, mLineStatus)
        switchVideoView(mSwitchVideoIndex)
        mConsoleScenesAdapter?.notifyDataSetChanged()
        mDeviceAdapter?.notifyDataSetChanged()
    }

    /**
     * 音频设备
     */
    @SuppressLint("SetTextI18n")
    override fun setAudioDevice(hdmi: Int, ip: Int, microphone: Int) {
        // Along with values and icons, re-enables the sliders that onStopTrackingTouch disabled
        // after a send. A value of 0 shows the muted icon.
        tvHDMIVolume.text = "$hdmi"
        tvBroadcastVolume.text = "$ip"
        tvMICVolume.text = "$microphone"
        sbHDMIVolume.progress = hdmi
        sbBroadcastOVolume.progress = ip
        sbMICVolume.progress = microphone

        sbVolumeEnable(true)
        iv_hdmi.setImageResource(if (hdmi == 0) R.drawable.ic_volume_none else R.drawable.ic_volume)
        iv_broadcast.setImageResource(
                if (ip == 0) {
                    R.drawable.ic_volume_none
                } else {
                    R.drawable.ic_volume
                }
        )
        iv_mic.setImageResource(
                if (microphone == 0) {
                    R.drawable.ic_volume_none
                } else {
                    R.drawable.ic_volume
                }
        )

    }

    override fun setOneMachineVolume(volume: Int) {
        // Re-enables every slider, like setAudioDevice, since the presenter's reply marks the end
        // of a pending change.
        tvOneMachineVolume.text = "$volume"
        sbOneMachine.progress = volume
        sbVolumeEnable(true)
        ivOneMachine.setImageResource(if (volume == 0) R.drawable.ic_volume_none else R.drawable.ic_volume)
    }

    override fun setRemoteRecordingVolume(volume: Int) {
        tvRemoteRecordingVolume.text = "$volume"
        sbRemoteRecording.progress = volume
        sbVolumeEnable(true)
        iv_RemoteRecording.setImageResource(if (volume == 0) R.drawable.ic_volume_none else R.drawable.ic_volume)
    }

    override fun setMicrophoneVolume(volume: Int) {
        // Volume 0 means muted, so the mute switch is drawn open and its label reads "ON".
        switch_hanging_mic_text.text = if (volume == 0) "ON" else "OFF"
        switch_hanging_mic_mute.setOpen(volume == 0)
    }

    override fun setDesktopMicVolume(volume: Int) {
        // Setting progress here also runs onProgressChanged, which updates the same label and
        // icon.
        switch_desktop_mic_text.text = if (volume == 0) "ON" else "OFF"
        switch_desktop_mic_mute.setOpen(volume == 0)
        tvDesktopMicVolume.text = volume.toString()
        sbDesktopMicOVolume?.progress = volume
        sbVolumeEnable(true)
        iv_desktop_mic.setImageResource(if (volume == 0) R.drawable.ic_volume_none else R.drawable.ic_volume)
    }

    /**
     * Rebuilds the list from the two built-ins. The first two server entries only copy their
     * selection onto the built-ins, and entries from index 2 are appended. The ids "scene_1" and
     * "scene_2" count as selected when the presenter's id is class_begins or class_over.
     */
    override fun initScenes(data: MutableList<ConsoleScenesBean>?) {
        mScenesDataList.clear()
        addTwoData()

        if (!data.isNullOrEmpty()) {
            for (i in data.indices) {
                val bean = data[i]
                if (bean.id == "scene_1" && presenter?.scenesSelectId == "class_begins") {
                    bean.hasSelect = true
                } else if (bean.id == "scene_2" && presenter?.scenesSelectId == "class_over") {
                    bean.hasSelect = true
                } else if (bean.id!! == presenter?.scenesSelectId) {
                    bean.hasSelect = true
                }

                if (i > 1) {
                    mScenesDataList.add(bean)
                } else {
                    mScenesDataList[i].hasSelect = bean.hasSelect
                }
            }
        }

        // The adapter update is posted to the UI thread, since this callback may arrive on another
        // thread.
        activity?.runOnUiThread {
            mConsoleScenesAdapter?.setDataList(mScenesDataList)
        }
    }

    /**
     * The built-in ids map to positions 0 and 1. Other ids use the number after the first
     * underscore: "scene_5" scrolls to 5. parseInt throws when that part is not a number.
     */
    override fun acceptScenes(id: String) {
        mConsoleScenesAdapter?.setSelect(id)
        when (id) {
            "class_begins" -> recyclerScenes.smoothScrollToPosition(0)
            "class_over" -> recyclerScenes.smoothScrollToPosition(1)
            else -> {
                val viewIndex = Integer.parseInt(id.split("_")[1])
                recyclerScenes.smoothScrollToPosition(viewIndex)
            }
        }
        presenter?.scenesSelectId = id
    }

    override fun switchVideo(position: Int) {
        switchVideoView(position)
    }

    override fun onStatusChanged(view: SwitchButton?, status: Boolean) {
        // Hanging mic: open sends 0 and closed sends 100. The one-machine switch sends func_0 or
        // func_1 only when oneMachineID is known.
        when (view) {
            switch_hanging_mic_mute -> {
                mPresenter?.sendHangingWheatVolume(if (status) 0 else 100)
            }
            switch_desktop_mic_mute -> {
                // Muting saves the current level in the switch tag, or 100 when it is 0, then
                // sends 0. Unmuting sends the saved level, or 100 if none was saved. For example,
                // 40 mutes to 0 and restores to 40.
                if (status) {
                    var progress = sbDesktopMicOVolume.progress
                    progress = if (progress >= 1) progress else 100
                    switch_desktop_mic_mute.tag = progress
                    mPresenter?.sendDesktopMicVolume(0)
                } else {
                    var progress = switch_desktop_mic_mute.tag
                    if (progress !is Int) {
                        progress = 100
                    }
                    switch_desktop_mic_mute.tag = null
                    mPresenter?.sendDesktopMicVolume(progress)
                }
            }

            switch_OneMachine -> {
                oneMachineID?.let {
                    mPresenter!!.sendCustomize(it.toString(), if (status) "func_0" else "func_1", "", "execute_diydev")
                }
            }


        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Volume is sent only when the finger lifts, not on every progress change. The first block
     * sends and disables all sliders until the presenter reports back. The second block restores
     * MySeekBar's value from before the drag and redraws its label and icon.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (!isCanControl()) {
            return
        }

        OperationPromptHelper.check(context!!, {
            when (seekBar) {
                sbHDMIVolume -> {
                    mPresenter?.sendHDMIVolume(seekBar!!.progress)
                }
                sbBroadcastOVolume -> {
                    mPresenter?.sendIPVolume(seekBar!!.progress)
                }
                sbMICVolume -> {
                    mPresenter?.sendMicrophoneVolume(seekBar!!.progress)
                }
                sbOneMachine -> {
                    mPresenter?.sendOneMachineVolume(seekBar!!.progress)
                }
                sbRemoteRecording -> {
                    mPresenter?.sendRemoteRecordingVolume(seekBar!!.progress)
                }
                sbDesktopMicOVolume -> {
                    mPresenter?.sendDesktopMicVolume(seekBar!!.progress)
                }
            }
            sbVolumeEnable(false)
            toast("操作成功")
        }, {
            if (seekBar != null) {
                seekBar.progress = (seekBar as MySeekBar).beforeChangeProgress
            }
            when (seekBar) {
                sbHDMIVolume -> {
                    iv_hdmi.setImageResource(if (seekBar!!.progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                    tvHDMIVolume.text = "${seekBar.progress}"
                }
                sbBroadcastOVolume -> {
                    iv_broadcast.setImageResource(if (seekBar!!.progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                    tvBroadcastVolume.text = "${seekBar.progress}"
                }
                sbMICVolume -> {
                    iv_mic.setImageResource(if (seekBar!!.progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                    tvMICVolume.text = "${seekBar.progress}"
                }
                sbOneMachine -> {
                    ivOneMachine.setImageResource(if (seekBar!!.progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                    tvOneMachineVolume.text = "${seekBar.progress}"
                }
                sbRemoteRecording -> {
                    iv_RemoteRecording.setImageResource(if (seekBar!!.progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                    tvRemoteRecordingVolume.text = "${seekBar.progress}"
                }
                sbDesktopMicOVolume -> {
                    iv_desktop_mic.setImageResource(if (seekBar!!.progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                    tvDesktopMicVolume.text = "${seekBar.progress}"
                }
            }
        })
    }

    /**
     * Sliders are disabled after a send and re-enabled by the presenter's volume callbacks.
     */
    fun sbVolumeEnable(status: Boolean) {
        sbHDMIVolume.isEnabled = status
        sbBroadcastOVolume.isEnabled = status
        sbMICVolume.isEnabled = status
        sbOneMachine.isEnabled = status
        sbRemoteRecording.isEnabled = status
        sbDesktopMicOVolume.isEnabled = status
    }

    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar) {
            sbHDMIVolume -> {
                iv_hdmi.setImageResource(if (progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                tvHDMIVolume.text = "$progress"
            }
            sbBroadcastOVolume -> {
                iv_broadcast.setImageResource(if (progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                tvBroadcastVolume.text = "$progress"
            }
            sbMICVolume -> {
                iv_mic.setImageResource(if (progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                tvMICVolume.text = "$progress"
            }
            sbOneMachine -> {
                ivOneMachine.setImageResource(if (progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                tvOneMachineVolume.text = "$progress"
            }
            sbRemoteRecording -> {
                iv_RemoteRecording.setImageResource(if (progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                tvRemoteRecordingVolume.text = "$progress"
            }
            sbDesktopMicOVolume -> {
                iv_desktop_mic.setImageResource(if (progress != 0) R.drawable.ic_volume else R.drawable.ic_volume_none)
                tvDesktopMicVolume.text = "$progress"
            }
        }
    }

    override fun adapterClick(view: View?, position: Int) {
        // The list scrolls to the tapped scene even when control is blocked. The command is sent
        // only after isCanControl passes and the scene is not already selected.
        recyclerScenes.smoothScrollToPosition(position)
        if (!isCanControl()) {
            return
        }


        if (mScenesDataList[position].hasSelect) {
            return
        }

        // All scene items stay disabled until the hint prompt finishes, so a second scene cannot
        // be sent in the meantime. The selection itself moves in acceptScenes.
        mConsoleScenesAdapter!!.setAllItemEnabled(false)
        OperationPromptHelper.operationPrompt(tv_scenes_hint, finishAction = {
            mConsoleScenesAdapter!!.setAllItemEnabled(true)
        })
        when (position) {
            0 -> mPresenter?.sendScenes("class_begins", "execute_class_begin")
            1 -> mPresenter?.sendScenes("class_over", "execute_class_over")
            else -> mPresenter?.sendScenes(mScenesDataList[position].id.toString(), "execute_scene")
        }
    }

    /**
     * Same check order and toasts as onClick: network, then disabled, then offline. Used by the
     * device callbacks, sliders and scene taps.
     */
    fun isCanControl(): Boolean {
        if (!GlobalAppBean.isConnect) {
            toast(getString(R.string.net_null_network))
            return false
        }
        if (mStatus == 2) {
            toast(getString(R.string.console_control_disable))
            return false
        }
        if (mLineStatus == 2) {
            toast(getString(R.string.console_control_out_line))
            return false
        }
        return true
    }

    override fun onItemClick(bean: Classroom, position: Int) {
        // Compared before setClsText, because setClsText overwrites GlobalData.currentClassroom.
        // Sensor chips are cleared only on a real change of room.
        val changed = GlobalData.currentClassroom != bean
        setClsText(bean)
        if (changed) {
            removeAllSensorStatus()
        }
        mConsoleClsRoomPopup?.dismiss()
    }

    /**
     * 设置好的情景模式不需要设置时间默认添加在第一个，第二个
     */
    private fun addTwoData() {
        // Each call inserts at index 0, so class_begins ends at position 0 and class_over at
        // position 1.
        mScenesDataList.add(0, ConsoleScenesBean("class_over", mActivity!!.resources.getString(R.string.console_text_after_class_mode),
                "", 0, "", "2131624051:2131624049", false))
        mScenesDataList.add(0, ConsoleScenesBean("class_begins", mActivity!!.resources.getString(R.string.console_text_class_mode), "",
                0, "", "2131624043:2131624041", false))
    }

    @SuppressLint("SetTextI18n")
    override fun onLineStatus(status: Int, onlineStatus: Int) {
        mLineStatus = onlineStatus
        mStatus = status
        when (status) {
            1 -> {
                when (onlineStatus) {
                    1 -> {
                        navTbConsoleStatus?.setMenuIcon(if (NIGHT_MODE == 0) R.mipmap.kongzhi_icon_zaixian_defalut else R.mipmap.kongzhi_icon_zaixian_defalut_night)
                        navTbConsoleStatus?.setLabel(activity?.getString(R.string.console_on_line)!!)
                        navTbConsoleStatus?.setLabelColor(ContextCompat.getColor(activity!!,
                                if (NIGHT_MODE == 0) R.color.colorCommonConsoleOnLineText else R.color.colorCommonConsoleOnLineText_night)
                        )
                        navTbConsoleStatus?.background =
                            ContextCompat.getDrawable(
                                activity!!,
                                if (NIGHT_MODE == 0) R.drawable.bg_console_on_line_status else R.drawable.bg_console_on_line_status_night)
                    }
                    else -> {
                        navTbConsoleStatus?.setMenuIcon(if (NIGHT_MODE == 0) R.mipmap.kongzhi_icon_lixian_defaliut else R.mipmap.kongzhi_icon_lixian_defaliut_night)
                        navTbConsoleStatus?.setLabel(activity?.getString(R.string.console_out_line)!!)
                        navTbConsoleStatus?.setLabelColor(ContextCompat.getColor(activity!!,
                                if (NIGHT_MODE == 0) R.color.colorCommonConsoleOutLineText else R.color.colorCommonConsoleOutLineText_night)
                        )
                        navTbConsoleStatus?.background =
                            activity?.getDrawable(
                                if (NIGHT_MODE == 0) R.drawable.bg_console_out_line_status else R.drawable.bg_console_out_line_status_night
                            )
                        flow_status.visibility = View.GONE
                        //设备显示表情包、门磁、开关也不显示,
                        iv_expression.visibility = View.GONE
                    }
                }

                if (onlineStatus != 1) {

                    sbHDMIVolume.progress = 0
                    sbBroadcastOVolume.progress = 0
                    sbMICVolume.progress = 0
                    sbOneMachine.progress = 0
                    sbRemoteRecording.progress = 0
                    sbDesktopMicOVolume.progress = 0
                    switchVideoView(-1)
                    clHangingWheatMute.visibility = View.GONE
                    clDesktopMicMute.visibility = View.GONE

                }
                // Sliders are enabled exactly when online. In the disabled state, isCanControl
                // blocks them instead.
                sbHDMIVolume.isEnabled = onlineStatus == 1
                sbBroadcastOVolume.isEnabled = onlineStatus == 1
                sbMICVolume.isEnabled = onlineStatus == 1
                sbOneMachine.isEnabled = onlineStatus == 1
                sbRemoteRecording.isEnabled = onlineStatus == 1
                sbDesktopMicOVolume.isEnabled = onlineStatus == 1
            }

            2 -> {
                navTbConsoleStatus?.setMenuIcon(if (NIGHT_MODE == 0) R.mipmap.kongzhi_icon_jinyong_defaliut else R.mipmap.kongzhi_icon_jinyong_defaliut_night)
                navTbConsoleStatus?.setLabel(activity?.getString(R.string.console_disable_line)!!)
                navTbConsoleStatus?.setLabelColor(ContextCompat.getColor(activity!!,
                        if (NIGHT_MODE == 0) R.color.colorCommonConsoleDisableLineText else R.color.colorCommonConsoleDisableLineText_night)
                )
                navTbConsoleStatus?.background =
                    activity?.getDrawable(
                        if (NIGHT_MODE == 0) R.drawable.bg_console_disable_line_status else R.drawable.bg_console_disable_line_status_night
                    )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setClsText(classroom: Classroom) {
        if (GlobalData.currentClassroom == classroom) {
            return
        }
        nsContent.visibility = View.VISIBLE
        icConsoleException.visibility = View.GONE
        clHDMI.visibility = View.GONE
        clMIC.visibility = View.GONE
        when (classroom.devices!![0].device_type) {
            "TS-9260","TS-9230P1"-> {
                // During a refresh the projector button keeps the state the device observer last
                // gave it. Otherwise it starts hidden until the observer shows it.
                if (!isRefresh) {
                    navTProjector.visibility = View.GONE
                }
                tv_control.visibility = View.VISIBLE
                llVideoSwitch.visibility = View.VISIBLE

                clHDMI.visibility = View.VISIBLE
                tv_mic.setText(R.string.console_text_mac_device_audio_input);
                clMIC.visibility = View.VISIBLE

            }
            "TS-9210P", "TS-9220" -> {
                if (!isRefresh){
                    navTProjector.visibility = View.GONE
                }
                tv_control.visibility = View.VISIBLE
                llVideoSwitch.visibility = View.VISIBLE
                clHDMI.visibility = View.VISIBLE
                clMIC.visibility = View.VISIBLE
                tv_mic.setText(R.string.console_text_mac_device);
            }
            "TS-9230P","TS-9230U","TS-9230P2", "TS-9230S1", "TS-9230S2"-> {
                if (!isRefresh){
                    navTProjector.visibility = View.GONE
                }
                tv_control.visibility = View.VISIBLE
                llVideoSwitch.visibility = View.VISIBLE
                clHDMI.visibility = View.VISIBLE
            }

            "TS-9205"-> {//隐藏视频源，只显示音源
                if (!isRefresh){
                    navTProjector.visibility = View.GONE
                }
                llVideoSwitch.visibility = View.GONE
                clMIC.visibility = View.VISIBLE
                tv_mic.setText(R.string.console_text_mac_device_audio_input);
            }
            else -> {
                if (!isRefresh){
                    navTProjector.visibility = View.GONE
                }
                tv_control.visibility = View.VISIBLE
                llVideoSwitch.visibility = View.VISIBLE
                clHDMI.visibility = View.VISIBLE
                tv_mic.setText(R.string.console_text_mac_device);
                clMIC.visibility = View.VISIBLE
            }
        }

        DevicesData.clearAllDevices()
        tvConsoleTopCls.text = classroom.name
        initDevicesList()
        presenter?.getInfo(classroom.devices!![0].mac!!)

        GlobalData.currentClassroom = classroom
        GlobalData.currentClassroomID = classroom.id
        GlobalData.currentClassroomName = classroom.name!!
        refreshBack()
    }

    /**
     * The popup height equals main tab height plus refresh-layout height minus the classroom bar
     * height. It opens right under the bar. The cast requires the host to be MainActivity.
     */
    private fun showClsRoom(showV: View) {
        val classRoomList = GlobalData.classroomList
        if ((classRoomList?.size ?: 0) == 0) {
            ToastUtil.show(R.string.login_toast_show_no_history)
            return
        }
        val mainTabHeight = (activity as MainActivity).getMainTabHeight()
        val currentPopupHeight = mainTabHeight + freshLayoutConsole.height - cltCls.height
        mConsoleClsRoomPopup = ConsoleClsRoomPopup3_5(activity!!, currentPopupHeight)
        mConsoleClsRoomPopup?.setData(classRoomList!!, GlobalData.currentClassroomID)
        mConsoleClsRoomPopup?.setIOnConsoleClsRoomPopListener(this)
        mConsoleClsRoomPopup?.setOnDismissListener {
            ObjectAnimator.ofFloat(showV, "rotation", 180f, 360f).setDuration(250).start()
            mConsoleClsRoomPopup = null
        }
        ObjectAnimator.ofFloat(showV, "rotation", 0f, 180f).setDuration(250).start()
        mConsoleClsRoomPopup?.showAsDropDown(cltCls, 0, 0)
    }

    /**
     * 更新视频源选中状态及文字颜色
     * @param position 选中的视频源下标，-1表示都不选中
     * */
    private fun switchVideoView(position: Int) {
        // Passing -1 clears every selection. The selected label gets the highlight colour and the
        // others the normal text colour.
        mSwitchVideoIndex = position

       navTDesktopPc.isSelected = position== 0
       navTLaptop.isSelected = position== 1
       natTVideoBooth.isSelected = position== 2
       navTMultimedia.isSelected = position== 3
        navTProjector.isSelected = position== 4
        navTDesktopPc.setLabelColor(ContextCompat.getColor(activity!!,if (navTDesktopPc.isSelected) R.color.colorSwitchBg else R.color.colorSwitchVideoText))
        navTLaptop.setLabelColor(ContextCompat.getColor(activity!!,if (navTLaptop.isSelected) R.color.colorSwitchBg else R.color.colorSwitchVideoText))
        natTVideoBooth.setLabelColor(ContextCompat.getColor(activity!!,if (natTVideoBooth.isSelected) R.color.colorSwitchBg else R.color.colorSwitchVideoText))
        navTMultimedia.setLabelColor(ContextCompat.getColor(activity!!,if (navTMultimedia.isSelected) R.color.colorSwitchBg else R.color.colorSwitchVideoText))
        navTProjector.setLabelColor(ContextCompat.getColor(activity!!,if (navTProjector.isSelected) R.color.colorSwitchBg else R.color.colorSwitchVideoText))

    }


    override fun videoSourceUpdate(pc: String,notebook: String, showcase: String, other: String,ops:String) {
        // Only the button labels change. The selection stays as switchVideoView last set it.
        navTDesktopPc.setLabel(pc)
        navTLaptop.setLabel(notebook)
        natTVideoBooth.setLabel(showcase)
        navTMultimedia.setLabel(other)
        navTProjector.setLabel(ops)
    }
     /**
      * True from onRefresh until refreshBack ends the spinner. setClsText reads it to decide
      * whether to hide the projector button.
      */
     private var  isRefresh = false
    /**
     * 查询当前教室已开启的班级监控，有则进入班级监控页面
     */
    private fun openClassMonitoring(){
        // Only monitors with status 1 count as open. The list is handed to ClassMonitoringActivity
        // through its static field before the activity starts.
        val classId = GlobalData.currentClassroomID
        Retrofit.API.getMonitorForClassId(classId)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<List<LiveBroadcastListBean>>() {
                override fun onSuccess(result: List<LiveBroadcastListBean>) {
                    //根据状态，过滤出开启的班级监控
                    val clsList = result.filter {
                        it.status == 1
                    }
                    if(clsList.isEmpty()){
                        ToastUtil.show(R.string.console_tips_class_monitor_disabled)
                    }else{
                        ClassMonitoringActivity.availableClassMonitorList = clsList as ArrayList<LiveBroadcastListBean>?
                        val intent = Intent(activity, ClassMonitoringActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
    }

    /**
     * These screen callbacks from the view contract have no effect in this fragment.
     */
    override fun bindScreen(device: String) {

    }

    override fun becomScreenManagerSuccess() {

    }

    override fun isAllowScreen() {

    }
}
