/*
 * Drives the control console for the current classroom. It loads that classroom from the local
 * console DAO, fills the header, and asks the presenter for the classroom's live info by MAC
 * address. The presenter then answers through the IConsoleView callbacks, which redraw the online
 * badge, readings, screen layout, volume and scenes. Taps on scenes, video sources, curtain
 * buttons, the projector switch and the volume bar are checked against the network flag and the
 * stored mStatus/mLineStatus, then sent to the presenter. The classroom and menu popups live in
 * fields whose null value means "not shown", so each tap toggles them.
 */
package com.branevia.futureclassroom.mvpmodule.console

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseFragment
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.BroadcastTaskPlayActivity
import com.branevia.futureclassroom.mvpmodule.console.bean.DevicesData
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceActivity
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.mvpmodule.greendao.utils.ConsoleDaoUtil
import com.branevia.futureclassroom.mvpmodule.interfaces.IAdapterClickListener
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.scenes.ScenesActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.bean.LiveBroadcastListBean
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.classmonitor.ClassMonitoringActivity
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.IntentUtil
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.utils.ScreenUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.ClsRoomHintDialog
import com.branevia.futureclassroom.widget.DelayProgressDialog
import com.branevia.futureclassroom.widget.IconView
import com.branevia.futureclassroom.widget.NavigationTab
import com.branevia.futureclassroom.widget.RecycleViewDivider
import com.branevia.futureclassroom.widget.SwitchButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Objects

/**
 * One instance is every listener that initView and initData register, so all clicks, seek bar
 * moves, projector toggles, pull-to-refresh, scene taps and classroom-list picks land in this
 * class. Almost every method calls requireView(), so none may run before the view exists or after
 * it is destroyed.
 */
class ConsoleFragment : BaseFragment<ConsolePresenter>(),
    ConsoleContract.IConsoleView,
    View.OnClickListener,
    IAdapterClickListener,
    ConsoleClsRoomPopAdapter.IOnConsoleClsRoomPopListener,
    SeekBar.OnSeekBarChangeListener,
    SwitchButton.OnSwitchListener,
    OnRefreshListener {

    /**
     * Layout whose ids every findViewById call in this class looks up.
     */
    override fun getLayoutId() = R.layout.fragment_console

    /**
     * Set in initView. skin and addTwoData force-unwrap it, so both depend on initView having run
     * first, which init guarantees.
     */
    private var mActivity: Activity? = null

    /** 是否切换了教室还是刷新 */
    private var mIsRefresh = false

    /**
     * Control status from the last onLineStatus call: 1 means normal, 2 means disabled. It starts
     * at 0 and becomes 1 when initView calls onLineStatus(1, 2).
     */
    private var mStatus = 0
    /**
     * Online status from the last onLineStatus call: 1 means online. initView sets it to 2, so the
     * offline gate in onClick and isCanControl blocks controls until the presenter reports a
     * status.
     */
    private var mLineStatus = 0

    /**
     * Busy dialog shown for a fixed number of milliseconds while a command is in flight.
     * onStatusChanged also reads isShowing to drop repeated projector toggles.
     */
    private var mDelayProgressDialog: DelayProgressDialog? = null

    /**
     * Throws when the fragment is not attached.
     */
    override fun activity(): Activity = requireActivity()

    /**
     * Indices 0 and 1 always hold the built-in class-begin and class-over entries from addTwoData,
     * and adapterClick maps positions to commands on that basis. Server scenes follow from index
     * 2.
     */
    private var mScenesDataList = mutableListOf<ConsoleScenesBean>()
    /**
     * Built once in initData over mScenesDataList. initScenes later pushes the same list back
     * through setDataList.
     */
    private var mConsoleScenesAdapter: ConsoleScenesAdapter? = null
    /**
     * Non-null exactly while the classroom list popup is open. closeClsRoom dismisses it and sets
     * it back to null.
     */
    private var mConsoleClsRoomPopup: ConsoleClsRoomPopup? = null

    /**
     * Non-null only while the top menu is open. closeMenu resets it, so each showMenu builds a
     * fresh popup.
     */
    private var mConsoleTopMenuPopup: ConsoleTopMenuPopup? = null

    /** 右下角声音设备 */
    private var mPosition = 0

    /** 进来默认的声音 */
    private var mArrDevice = arrayOf(0, 0, 0)// 存储所有设备的声音。避免来回切换
    /**
     * Kept so that skin can redraw the highlighted source tab after a colour change.
     */
    private var mSwitchVideoIndex = 0// 当前选中的视频源

    /** 菜单中是否显示屏幕管理（TS-9220） */
    private var mIsShowScreenManager = false

    override fun createPresenter(): ConsolePresenter = ConsolePresenter(this)

    /**
     * View setup must come first: initView sets mActivity and the dialog, which initData needs for
     * addTwoData and skin.
     */
    override fun init() {
        initView()
        initData()
    }

    /**
     * Registers this fragment as every listener and creates the busy dialog. It also sets the
     * starting badge state before any data arrives.
     */
    private fun initView() {
        mActivity = activity
        requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole)
            .setOnRefreshListener(this)
        requireView().findViewById<TextView>(R.id.tvConsoleTopCls).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivShowDevice).setOnClickListener(this)
        requireView().findViewById<IconView>(R.id.ivConsoleScenesIcon).setOnClickListener(this)
        requireView().findViewById<IconView>(R.id.ivConsoleDeviceIcon).setOnClickListener(this)
        requireView().findViewById<NavigationTab>(R.id.navTDesktopPc).setOnClickListener(this)
        requireView().findViewById<NavigationTab>(R.id.navTLaptop).setOnClickListener(this)
        requireView().findViewById<NavigationTab>(R.id.natTVideoBooth).setOnClickListener(this)
        requireView().findViewById<NavigationTab>(R.id.navTMultimedia).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSpeakerEquipment).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlConsoleIpBroadcast)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlConsoleMacDevice)
            .setOnClickListener(this)
        requireView().findViewById<SeekBar>(R.id.sbConsoleVolume).setOnSeekBarChangeListener(this)
        requireView().findViewById<SwitchButton>(R.id.sbProjector).setOnSwitchListener(this)
        requireView().findViewById<ImageButton>(R.id.ivCurtainRising).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.ivCurtainDecline).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivConsoleTopMenu).setOnClickListener(this)
        // Uses the fragment's activity; every busy-dialog call later goes through this one
        // instance.
        mDelayProgressDialog = DelayProgressDialog(activity)

        // Called by the refresh layout whenever it checks whether a pull may start.
        requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole)
            .setScrollBoundaryDecider(object : ScrollBoundaryDecider {
                // Closes any open classroom popup as a pull begins, so the list never stays open
                // over a refreshing page. Refresh itself is always allowed.
                override fun canRefresh(content: View): Boolean {
                    closeClsRoom()
                    return true
                }

                // Load-more is never allowed; this screen only refreshes.
                override fun canLoadMore(content: View): Boolean = false
            })

        // Normal control, but with the offline badge and offline gate until the presenter's first
        // report replaces them.
        onLineStatus(1, 2)
    }

    /**
     * Sizes the status-bar spacer, builds the horizontal scene list, preselects the speaker
     * device, applies colours, then loads the classroom.
     */
    private fun initData() {
        val llStatusBarLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0
        )
        // The spacer takes the status bar's height, so the content below starts under the system
        // bar.
        llStatusBarLayoutParams.height = ScreenUtil.getStatusBarHeight(mActivity)
        requireView().findViewById<View>(R.id.vStatusBar).layoutParams =
            llStatusBarLayoutParams

        // The built-ins must be in the list before the adapter is created, so the first frame
        // already shows them at positions 0 and 1.
        addTwoData()
        requireView().findViewById<RecyclerView>(R.id.recyclerScenes)
            .layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerScenes).addItemDecoration(
            RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 0, 8, 0, 0)
        )
        mConsoleScenesAdapter = ConsoleScenesAdapter(requireActivity(), mScenesDataList, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerScenes).adapter = mConsoleScenesAdapter
        // Speaker equipment is selected at start to match mPosition's default of 0.
        // checkDeviceView later moves this selection.
        requireView().findViewById<RelativeLayout>(R.id.rlSpeakerEquipment).isSelected = true
        requireView().findViewById<CheckBox>(R.id.cbConsoleSpeakerEquipment).isChecked = true
        // Colours the icons and background, then redraws the badge and video tabs for the current
        // night setting.
        skin(SettingActivity.NIGHT_MODE)

        // Runs last, because setClsText and showException touch views that the steps above
        // configure.
        getInfo()
    }

    /** 获取当前教室信息 */
    private fun getInfo()  {
        // Looks up the stored classroom by GlobalData.currentClassroomID. If no row matches, the
        // elvis branch shows the empty state instead.
        ConsoleDaoUtil.getInstance().queryConsoleClsRoomById(GlobalData.currentClassroomID.toLong())?.let {
            setClsText(it)
            // Starts the presenter's fetch for this classroom. Results come back through
            // onLineStatus, bindScreen, celsius, setAudioDevice and initScenes.
            mPresenter?.getInfo(it.mac)
            // The hint dialog appears only while mIsRefresh is false. onRefresh sets it to true
            // before calling here, so a pull-to-refresh reload shows no dialog.
            if (!mIsRefresh)
                ClsRoomHintDialog(context)
                    .setDescriptionText(context!!.getString(R.string.console_cls_room_hint, it.name))
                    .show()
        } ?: showException()
    }

    /** 最近操作的教室为空的处理 */
    private fun showException() {
        // Hides the classroom header, scenes and bottom controls and shows the exception view in
        // their place.
        requireView().findViewById<ConstraintLayout>(R.id.cltCls).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llScenes).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerScenes).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
        requireView().findViewById<View>(R.id.icConsoleException).visibility = View.VISIBLE
        // With refresh disabled, a pull cannot run getInfo again while no classroom is stored.
        requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole).setEnableRefresh(
            false
        )
    }

    /**
     * Checks run in this order: network first, then control-disabled, then offline. The offline
     * check runs only when control is not disabled, and each failure shows its own toast and
     * stops. The classroom selector and top menu pass every check, so they stay usable offline or
     * disabled. Example: with mStatus 2 and mLineStatus 1, tapping a curtain button shows the
     * disabled toast and sends nothing.
     */
    override fun onClick(v: View?) {
        if (!GlobalAppBean.isConnect && v?.id != R.id.tvConsoleTopCls && v?.id != R.id.ivConsoleTopMenu) {
            toast(getString(R.string.net_null_network)); return
        }
        if (mStatus == 2) {
            val string = getString(R.string.console_control_disable)
            if (v?.id != R.id.tvConsoleTopCls && v?.id != R.id.ivConsoleTopMenu) {
                toast(string); return
            }
        } else {
            if (mLineStatus == 2) {
                val string = getString(R.string.console_control_out_line)
                if (v?.id != R.id.tvConsoleTopCls && v?.id != R.id.ivConsoleTopMenu) {
                    toast(string)
                    return
                }
            }
        }
        // Dispatch by view id. Ids that match no branch do nothing.
        when (v?.id) {
            // The three device rows map to indices 0, 1 and 2. checkDeviceView uses that index for
            // mArrDevice and mPosition.
            R.id.rlSpeakerEquipment -> {
                checkDeviceView(0)
            }
            R.id.rlConsoleIpBroadcast -> {
                checkDeviceView(1)
            }
            R.id.rlConsoleMacDevice -> {
                checkDeviceView(2)
            }
            // Toggles the menu: opens it if closed, dismisses it if open.
            R.id.ivConsoleTopMenu -> {
                showMenu()
            }
            R.id.ivCurtainRising -> {
                // Only the command string goes to the presenter. The highlighted button changes
                // later, when selectScreenControl is called.
                mPresenter?.sendScreenControl("up")
            }
            R.id.ivCurtainDecline -> {
                mPresenter?.sendScreenControl("down")
            }
            R.id.navTDesktopPc -> {
                // Each source tab shows the busy dialog for 2000 ms and sends its index, 0 to 3.
                // The highlighted tab is not changed here; switchVideoView is the only place that
                // moves it.
                mDelayProgressDialog?.show(getString(R.string.console_switching_video), 2000)
                mPresenter?.sendSwitchVideo(0)
            }
            R.id.navTLaptop -> {
                mDelayProgressDialog?.show(getString(R.string.console_switching_video), 2000)
                mPresenter?.sendSwitchVideo(1)

            }
            R.id.natTVideoBooth -> {
                mDelayProgressDialog?.show(getString(R.string.console_switching_video), 2000)
                mPresenter?.sendSwitchVideo(2)
            }
            R.id.navTMultimedia -> {
                mDelayProgressDialog?.show(getString(R.string.console_switching_video), 2000)
                mPresenter?.sendSwitchVideo(3)
            }
            R.id.tvConsoleTopCls -> {
                // A second tap on the header closes the open list instead of opening another.
                if (mConsoleClsRoomPopup != null)
                    closeClsRoom()
                else
                    showClsRoom(requireView().findViewById(R.id.ivShowClsRoom))
            }
            R.id.ivConsoleScenesIcon -> {
                // Passes the whole scene list, built-ins included, under the key "scenesDataList".
                IntentUtil.jumpWithList(requireActivity(), ScenesActivity::class.java, "scenesDataList", mScenesDataList)
            }
            R.id.ivConsoleDeviceIcon -> {
                IntentUtil.jump(requireActivity(), DeviceActivity::class.java)
            }
            // Shows or hides the device picker panel.
            R.id.ivShowDevice -> {
                val llSelectDevice = requireView().findViewById<LinearLayout>(R.id.llSelectDevice)
                if (llSelectDevice.visibility == View.VISIBLE)
                    llSelectDevice.visibility = View.GONE
                else llSelectDevice.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Marks the reload as a refresh so getInfo skips the hint dialog. It reads
     * GlobalAppBean.isNetConnect, while the click gates read GlobalAppBean.isConnect.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mIsRefresh = true
        // Without a network the spinner stops at once instead of waiting for a presenter answer.
        if (GlobalAppBean.isNetConnect) {
            getInfo()
        } else refreshBack()
    }

    /**
     * Calls finishRefresh only while the spinner is running, so presenter callbacks may call this
     * whether or not a refresh is in progress.
     */
    override fun refreshBack() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole).isRefreshing)
            requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole).finishRefresh()
    }

    /**
     * Stops any running refresh spinner when the presenter reports connection status.
     */
    override fun connectStatus(status: Int) {
        refreshBack()
        if (mIsRefresh) return
        else
            mIsRefresh = false
    }

    /**
     * Synchronized on the fragment, so overlapping calls apply the readings one after another. A
     * value of exactly "0" hides its reading, and all three being "0" hides the whole block;
     * onItemClick passes three zeros to clear old readings. Any other value of the first two must
     * parse as a float, or toFloat throws. Example: "23.456" becomes "23.5℃" and "60" becomes
     * "60.0%"; the third value is shown unformatted with "μg/m3".
     */
    @Synchronized
    override fun celsius(celsius1: String, celsius2: String, celsius3: String) {
        // Only the exact text "0" counts as absent, so "0.0" is still shown.
        if (celsius1 == "0" && celsius2 == "0" && celsius3 == "0") {
            requireView().findViewById<ViewStub>(R.id.vsCelsius)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.LLCelsius)?.visibility = View.GONE
        } else {
            // Making the ViewStub visible inflates it the first time. After that the stub is no
            // longer in the hierarchy and its lookup returns null, which is why these calls use ?.
            requireView().findViewById<ViewStub>(R.id.vsCelsius)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.LLCelsius)?.visibility = View.VISIBLE
            // Keeps exactly one decimal digit, so "21" shows as "21.0".
            val df = DecimalFormat("0.0")
            // Readings are hidden one by one, so any mix of the three can be shown.
            if (celsius1 == "0") {
                requireView().findViewById<NavigationTab>(R.id.navCelsius1)?.visibility = View.GONE
            } else {
                requireView().findViewById<NavigationTab>(R.id.navCelsius1)?.visibility = View.VISIBLE
                requireView().findViewById<NavigationTab>(R.id.navCelsius1)
                    ?.setLabel(df.format(celsius1.toFloat()) + "\u2103")
            }
            // Same rule as the first reading, with a "%" suffix.
            if (celsius2 == "0") {
                requireView().findViewById<NavigationTab>(R.id.navCelsius2)?.visibility = View.GONE

            } else {
                requireView().findViewById<NavigationTab>(R.id.navCelsius2)?.visibility = View.VISIBLE
                requireView().findViewById<NavigationTab>(R.id.navCelsius2)
                    ?.setLabel(df.format(celsius2.toFloat()) + "%")
            }
            // The third reading is not parsed or formatted, only suffixed.
            if (celsius3 == "0") {
                requireView().findViewById<NavigationTab>(R.id.navCelsius3)?.visibility = View.GONE

            } else {
                requireView().findViewById<NavigationTab>(R.id.navCelsius3)?.visibility = View.VISIBLE
                requireView().findViewById<NavigationTab>(R.id.navCelsius3)?.setLabel(celsius3 + "\u03bcg/m3")

            }
        }
    }

    /**
     * Adapts the screen to the reported device model. It also sets the flag that showMenu reads
     * when it builds a new menu.
     */
    override fun bindScreen(device: String) {
        // Only the exact string "TS-9220" turns the screen-manager entry on; any other model turns
        // it off.
        mIsShowScreenManager = device == "TS-9220"
        // For "TS-9205" the projector card is pushed into the left half, and the video switch and
        // curtain sections are hidden. Every other model gets the default margin and shows both
        // sections.
        if (device == "TS-9205") {
            val layoutParams = requireView().findViewById<RelativeLayout>(R.id.rlProjector).layoutParams as? ViewGroup.MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.apply {
                    marginStart = 0
                    // Half the screen width as the end margin; on a 1080 px wide screen that is
                    // 540 px. The params are assigned back so the new margins take effect.
                    marginEnd = resources.displayMetrics.widthPixels / 2
                }
                requireView().findViewById<RelativeLayout>(R.id.rlProjector).layoutParams = layoutParams
            }
            requireView().findViewById<LinearLayout>(R.id.llVideoSwitch).visibility =
                View.GONE
            requireView().findViewById<RelativeLayout>(
                R.id.rlCurtainScreen
            ).visibility =
                View.GONE
        } else {
            // Restores the start margin of dp_12 and clears the end margin set by the "TS-9205"
            // branch, so switching between models undoes it.
            val layoutParams = requireView().findViewById<RelativeLayout>(R.id.rlProjector).layoutParams as? ViewGroup.MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.apply {
                    marginStart = resources.getDimension(R.dimen.dp_12).toInt()
                    marginEnd = 0
                }
                requireView().findViewById<RelativeLayout>(R.id.rlProjector).layoutParams = layoutParams
            }
            requireView().findViewById<LinearLayout>(R.id.llVideoSwitch).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlCurtainScreen).visibility =
                View.VISIBLE
        }
    }

    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    /**
     * Colours follow SettingActivity.NIGHT_MODE read directly: 0 picks the day colours, any other
     * value the night ones.
     */
    override fun skin(skin: Int) {
        if (SettingActivity.NIGHT_MODE == 0) {
            requireView().findViewById<IconView>(R.id.ivConsoleScenesIcon).setTextColor(
                ContextCompat.getColor(
                    mActivity!!, R.color.colorCommonTextClsFloor
                )
            )
            requireView().findViewById<IconView>(R.id.ivConsoleDeviceIcon).setTextColor(
                ContextCompat.getColor(
                    mActivity!!, R.color.colorCommonTextClsFloor
                )
            )
            requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole)
                .setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.colorCommonConsoleBody))
        } else {
            requireView().findViewById<IconView>(R.id.ivConsoleScenesIcon).setTextColor(
                ContextCompat.getColor(mActivity!!, R.color.colorCommonTextClsFloor_night)
            )
            requireView().findViewById<IconView>(R.id.ivConsoleDeviceIcon).setTextColor(
                ContextCompat.getColor(mActivity!!, R.color.colorCommonTextClsFloor_night)
            )
            requireView().findViewById<SmartRefreshLayout>(R.id.freshLayoutConsole)
                .setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.colorCommonConsoleBody_night))
        }
        // Replays the stored status and the stored video index so that the badge and the source
        // tabs take the matching colours too.
        onLineStatus(mStatus, mLineStatus)
        switchVideoView(mSwitchVideoIndex)
        mConsoleScenesAdapter?.notifyDataSetChanged()
    }

    /**
     * Clears both curtain buttons, then selects one: 0 selects rising, any other value selects
     * decline.
     */
    override fun selectScreenControl(position: Int) {
        requireView().findViewById<ImageButton>(R.id.ivCurtainRising)?.isSelected = false
        requireView().findViewById<ImageButton>(R.id.ivCurtainDecline)?.isSelected = false
        if (position == 0) requireView().findViewById<ImageButton>(R.id.ivCurtainRising)?.isSelected =
            true else requireView().findViewById<ImageButton>(
            R.id.ivCurtainDecline
        )?.isSelected = true
    }

    /**
     * Sets the switch's shown state from the presenter's report.
     */
    override fun setProjectorStatus(bool: Boolean) {
        val sbProjector = requireView().findViewById<SwitchButton>(R.id.sbProjector)
        if (sbProjector != null) {
            sbProjector.setOpen(bool)
        }
    }

    /**
     * Replaces the per-device volume array. mPosition picks the value shown, so arr needs at least
     * mPosition + 1 entries. Example: [10, 50, 20] with the IP broadcast row selected (index 1)
     * shows 50.
     */
    override fun setAudioDevice(arr: Array<Int>) {
        mArrDevice = arr
        val sbConsoleVolume = requireView().findViewById<SeekBar>(R.id.sbConsoleVolume)
        if (sbConsoleVolume != null) {
            // SeekBar clamps progress to its current max, which checkDeviceView sets to 32 or 100.
            sbConsoleVolume.progress = mArrDevice[mPosition]
        }
        requireView().findViewById<TextView>(R.id.tvProgressText)?.text =
            mArrDevice[mPosition].toString()
    }

    /**
     * Rebuilds the scene list from scratch, so repeated calls never stack duplicate entries.
     */
    override fun initScenes(data: List<ConsoleScenesBean>?) {
        // Clearing and re-adding keeps the two built-ins at indices 0 and 1.
        mScenesDataList.clear()
        addTwoData()
        // With null or empty data, only the two built-ins remain.
        if (!data.isNullOrEmpty()) {

            // Entries at indices 0 and 1 of data are skipped; the built-ins occupy those positions
            // in the list. Example: five entries from the server give a list of two built-ins plus
            // entries 2 to 4.
            data.forEachIndexed { index, bean ->
                if (index > 1) {
                    // Marks the scene whose id equals the presenter's scenesSelectId. Each copied
                    // entry needs a non-null id, because the !! on the comparison result throws
                    // otherwise.
                    if (bean.id?.equals(mPresenter?.scenesSelectId)!!)
                        bean.hasSelect = true
                    mScenesDataList.add(bean)
                }
            }
        }
        // The adapter update is posted to the UI thread, so the presenter may call this method
        // from a background thread. If the fragment has no activity, the adapter is not updated.
        activity?.runOnUiThread {
            mConsoleScenesAdapter?.setDataList(this.mScenesDataList)
        }
    }

    /**
     * Highlights the scene in the adapter and stores its id in the presenter, so the next
     * initScenes marks it again.
     */
    override fun acceptScenes(id: String) {
        mConsoleScenesAdapter?.setSelect(id)
        mPresenter?.scenesSelectId = id
    }

    /**
     * Moves the highlighted source tab after the presenter reports a switch. It checks the network
     * first, then mLineStatus: 0 shows the out-of-line toast, 2 shows the disabled toast, and any
     * other value redraws the tabs.
     */
    override fun switchVideo(position: Int) {
        if (!GlobalAppBean.isConnect) {
            toast(getString(R.string.net_null_network)); return
        }
        if (mLineStatus != 0) {
            if (mLineStatus != 2) {
                switchVideoView(position)
            } else {
                val string = getString(R.string.console_control_disable)
                toast(string)
            }
        } else {
            val string = getString(R.string.console_control_out_line)
            toast(string)
        }
    }

    /**
     * Projector switch callback.
     */
    override fun onStatusChanged(view: SwitchButton?, isOpen: Boolean) {
        // A failed check shows its toast and sends no command.
        if (!isCanControl()) return
        // While the busy dialog is up, further toggles send nothing, so one 5000 ms window carries
        // at most one projector command.
        if (!mDelayProgressDialog?.isShowing!!) {
            mDelayProgressDialog?.show(
                getString(
                    if (isOpen) R.string.console_opening_projector else R.string.console_closing_projector
                ), 5000
            )
            // Both strings follow the switch state: "open" with "execute_projector_open", or
            // "close" with "execute_projector_close".
            mPresenter?.sendProjector(
                if (isOpen) "open" else "close",
                if (isOpen) "execute_projector_open" else "execute_projector_close"
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The volume is sent only when the finger lifts, not on every step, together with mPosition so
     * the presenter knows which device it is for.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (!isCanControl()) return
        mPresenter?.sendDevice(seekBar!!.progress, mPosition)
    }

    /**
     * Updates the number label on every change, whether from the user or from code.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        requireView().findViewById<TextView>(R.id.tvProgressText).text = progress.toString()
    }

    /**
     * Scene tap from the adapter. The busy dialog is shown for 5000 ms before the command is sent.
     */
    override fun adapterClick(view: View?, position: Int) {
        if (!isCanControl()) return
        // Positions 0 and 1 send the built-in class-begin and class-over commands. Every later
        // position sends that scene's id with "execute_scene".
        mDelayProgressDialog?.show(getString(R.string.console_switching_scenes), 5000)
        when (position) {
            0 -> {
                mPresenter?.sendScenes("class_begins", "execute_class_begin")
            }
            1 -> {
                mPresenter?.sendScenes("class_over", "execute_class_over")
            }
            else -> {
                // The position indexes mScenesDataList directly, so it must be within the list the
                // adapter shows.
                val scenesBean = mScenesDataList[position]
                mPresenter?.sendScenes(scenesBean.id.toString(), "execute_scene")
            }
        }
    }

    /**
     * Same check order as onClick (network, then disabled, then offline), but with no exempt
     * views. Returns false after toasting the first reason that fails.
     */
    private fun isCanControl(): Boolean {
        if (!GlobalAppBean.isConnect) {
            toast(getString(R.string.net_null_network));return false
        }
        if (mStatus == 2) {
            toast(getString(R.string.console_control_disable));return false
        } else {
            if (mLineStatus == 2) {
                val string = getString(R.string.console_control_out_line)
                toast(string);return false
            }
        }
        return true
    }

    /** 选择教室 */
    override fun onItemClick(bean: UserIdInfoDao, position: Int) {
        // Clears the old classroom's readings and cached devices before the new classroom's data
        // is requested.
        celsius("0", "0", "0")
        // Device state belongs to a single classroom, so it is dropped before the presenter
        // fetches the next one.
        DevicesData.clearAllDevices()
        // Set before getInfo, so anything that reads the global during the fetch sees the new
        // classroom.
        GlobalData.currentClassroomID = bean.id.toInt()
        mPresenter?.getInfo(bean.mac)
        // Must run before closeClsRoom, which sets mConsoleClsRoomPopup to null; after that,
        // ?.data would pass null.
        ConsoleDaoUtil.getInstance().insertConsoleClsRoom(mConsoleClsRoomPopup?.data)
        setClsText(bean)
        // Dismissing the popup also removes the overlay and turns the arrow back.
        closeClsRoom()
    }

    /**
     * Inserts the two built-in scenes at the front of mScenesDataList. Both go in at index 0, so
     * the one added second ends up first: class_begins at 0, then class_over at 1.
     */
    private fun addTwoData() {
        // mActivity must already be set, which initView does.
        val classTermination = mActivity!!.resources.getString(R.string.console_text_after_class_mode)
        mScenesDataList.add(
            0, ConsoleScenesBean(
                "class_over", classTermination, "", 0, "", "2131624051:2131624049", false
            )
        )
        val classBeginning = mActivity!!.resources.getString(R.string.console_text_class_mode)
        // The remaining arguments are passed exactly as written.
        mScenesDataList.add(
            0, ConsoleScenesBean(
                "class_begins", classBeginning, "", 0, "", "2131624043:2131624041", false
            )
        )
    }

    /** 设备在线状态 status:设备控制状态 1正常2禁用，onlineStatus:在线状态 1在线，其他离线*/
    override fun onLineStatus(status: Int, onlineStatus: Int) {
        // Both values are stored before any view is touched, so the control checks use the new
        // state even if a badge lookup finds nothing.
        mLineStatus = onlineStatus
        mStatus = status
        // Only status values 1 and 2 change the badge; any other value stores the numbers but
        // leaves the badge as it was.
        when (status) {
            1 -> {
                // With normal control, online status 1 gives the online badge and any other value
                // the offline badge. Each icon, colour and background comes in a day or night
                // variant chosen by NIGHT_MODE == 0.
                if (onlineStatus == 1) {
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setMenuIcon(
                            if (SettingActivity.NIGHT_MODE == 0) {
                                R.mipmap.kongzhi_icon_zaixian_defalut
                            } else R.mipmap.kongzhi_icon_zaixian_defalut_night
                        )
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setLabel(
                            this.activity?.getString(R.string.console_on_line)!!
                        )
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setLabelColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                if (SettingActivity.NIGHT_MODE == 0) {
                                    R.color.colorCommonConsoleOnLineText
                                } else
                                    R.color.colorCommonConsoleOnLineText_night
                            )
                        )
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setBackground(
                            ContextCompat.getDrawable(
                                requireActivity(),
                                if (SettingActivity.NIGHT_MODE == 0) {
                                    R.drawable.bg_console_on_line_status
                                } else
                                    R.drawable.bg_console_on_line_status_night
                            )
                        )
                } else {
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setMenuIcon(
                            if (SettingActivity.NIGHT_MODE == 0) {
                                R.mipmap.kongzhi_icon_lixian_defaliut
                            } else
                                R.mipmap.kongzhi_icon_lixian_defaliut_night
                        )
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setLabel(
                            this.activity?.getString(R.string.console_out_line)!!
                        )
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setLabelColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                if (SettingActivity.NIGHT_MODE == 0) {
                                    R.color.colorCommonConsoleOutLineText
                                } else
                                    R.color.colorCommonConsoleOutLineText_night
                            )
                        )
                    requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                        ?.setBackground(
                            this.activity?.getDrawable(
                                if (SettingActivity.NIGHT_MODE == 0) {
                                    R.drawable.bg_console_out_line_status
                                } else
                                    R.drawable.bg_console_out_line_status_night
                            )
                        )
                }
            }
            // Disabled control shows the disabled badge whatever the online status is.
            2 -> {
                requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                    ?.setMenuIcon(
                        if (SettingActivity.NIGHT_MODE == 0) {
                            R.mipmap.kongzhi_icon_jinyong_defaliut
                        } else R.mipmap.kongzhi_icon_jinyong_defaliut_night
                    )
                requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                    ?.setLabel(this.activity?.getString(R.string.console_disable_line)!!)
                requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                    ?.setLabelColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            if (SettingActivity.NIGHT_MODE == 0) {
                                R.color.colorCommonConsoleDisableLineText
                            } else
                                R.color.colorCommonConsoleDisableLineText_night
                        )
                    )
                requireView().findViewById<NavigationTab>(R.id.navTbConsoleStatus)
                    ?.setBackground(
                        this.activity?.getDrawable(
                            if (SettingActivity.NIGHT_MODE == 0) {
                                R.drawable.bg_console_disable_line_status
                            } else
                                R.drawable.bg_console_disable_line_status_night
                        )
                    )
            }
        }
    }

    /** 顶部教室 */
    private fun setClsText(userIdInfoDao: UserIdInfoDao) {
        // Shows the classroom in the header and makes it the current classroom in GlobalData.
        requireView().findViewById<TextView>(R.id.tvConsoleTopCls).text = userIdInfoDao.name
        logI(
            "当前教室", "${userIdInfoDao.name}---${userIdInfoDao.id}---" +
                    "${userIdInfoDao.ip}---${userIdInfoDao.mac}"
        )
        // Also stored here, so every path that shows a classroom, getInfo or a list pick, updates
        // the globals.
        GlobalData.currentClassroomID = userIdInfoDao.id.toInt()
        GlobalData.currentClassroomName = userIdInfoDao.name

        // 按“-”拆分上级位置，显示楼层信息
        val parentString = userIdInfoDao.parent_string.split("-")
        // split always returns at least one element, even for an empty string, so the first part
        // is always shown.
        if (parentString.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvConsoleClsFloor).text = parentString[0]
            // Example: "North--2" splits into ["North", "", "2"]; the middle part is empty, so the
            // count shows "-2".
            if (parentString.size > 2 && StringUtil.isEmpty(parentString[1])) {
                requireView().findViewById<TextView>(R.id.tvConsoleClsFloorCount).text =
                    "-" + parentString[2]
            } else {
                // Example: "North-3-2" shows "3"; "North" alone has no second part, so the count
                // becomes "".
                requireView().findViewById<TextView>(R.id.tvConsoleClsFloorCount).text =
                    parentString.getOrElse(1) { "" }
            }
        }
        // Fills the class line under the floor information.
        requireView().findViewById<TextView>(R.id.tvConsoleClsCount).text =
            userIdInfoDao.class_name
    }

    private fun showClsRoom(showView: View) {
        // Reads every stored classroom from the DAO. With none stored, a toast is shown and no
        // popup opens.
        val classRoomInfo = ConsoleDaoUtil.getInstance().queryAllConsoleClsRoomList()
        val classRoomSize = classRoomInfo.size
        if (classRoomSize == 0) {
            ToastUtil.show(R.string.login_toast_show_no_history)
            return
        }
        // One list row is 50 dp. At density 3 that is 150 px, so three rooms give a 450 px popup
        // and eight rooms give 900 px, capped at six rows.
        val itemHeight = StringUtil.dip2px(requireActivity(), 50f)
        val popTopMargin = resources.getDimension(R.dimen.dp_16).toInt()
        var popYLocation = popTopMargin + requireView().findViewById<TextView>(R.id.tvConsoleTopCls).height + ScreenUtil.getStatusBarHeight(
            mActivity
        )

        // 最多显示 6 条
        val popHeight = if (classRoomSize < 6)
            (itemHeight * classRoomSize)
        else itemHeight * 6

        // The overlay runs from just under the header down to the bottom of the screen.
        var windowHeight = ScreenUtil.getWinRealScreenHeight(requireActivity())
        windowHeight = windowHeight.minus(popYLocation)

        // Translucent overlay added to MainActivity's drawer. Tapping it closes the list, and the
        // dismiss listener removes it again.
        val view = View(requireActivity())
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorTranslucent))
        val layoutParams = ViewGroup.LayoutParams(-1, windowHeight)
        view.layoutParams = layoutParams
        // The overlay's top is the status bar height plus the header height plus dp_16.
        view.y = popYLocation.toFloat()
        view.setOnClickListener {
            closeClsRoom()
        }
        // Any touch on the classroom block closes the list. Returning false lets the touch
        // continue to the views.
        requireView().findViewById<ConstraintLayout>(R.id.cltCls).setOnTouchListener { _, _ ->
            closeClsRoom()
            false
        }
        // The host activity must be a MainActivity, or this cast throws.
        val activity = Objects.requireNonNull(mActivity) as MainActivity
        activity.findViewById<DrawerLayout>(R.id.drawerMain).addView(view)
        // Full screen width; the 5 px added to the height are passed on to the popup.
        mConsoleClsRoomPopup = ConsoleClsRoomPopup(
            requireActivity(),
            ListView(requireActivity()),
            resources.displayMetrics.widthPixels,
            popHeight + 5
        )

        mConsoleClsRoomPopup!!.setData(classRoomInfo)
        mConsoleClsRoomPopup!!.setIOnConsoleClsRoomPopListener(this)
        // Cleans up whatever way the popup closes: it drops the touch listener, removes the
        // overlay and turns the arrow from 180° back to 360°.
        mConsoleClsRoomPopup!!.setOnDismissListener {
            requireView().findViewById<ConstraintLayout>(R.id.cltCls).setOnTouchListener(null)
            activity.findViewById<DrawerLayout>(R.id.drawerMain).removeView(view)
            ObjectAnimator.ofFloat(showView, "rotation", 180f, 360f).setDuration(250).start()
        }
        // Turns the arrow from 0° to 180° as the list opens.
        ObjectAnimator.ofFloat(showView, "rotation", 0f, 180f).setDuration(250).start()
        mConsoleClsRoomPopup!!.showAsDropDown(
            requireView().findViewById<TextView>(R.id.tvConsoleTopCls), 0, 0
        )

    }

    /**
     * Dismisses the list; the dismiss listener then does the cleanup. Setting the field to null
     * lets the next header tap open a fresh list.
     */
    private fun closeClsRoom() {
        if (mConsoleClsRoomPopup != null) {
            mConsoleClsRoomPopup?.dismiss()
            mConsoleClsRoomPopup = null
        }
    }

    private fun showMenu() {
        // Toggles the menu: a null field builds and shows a new menu, a non-null one closes it.
        if (mConsoleTopMenuPopup == null) {
            // The screen-manager flag is read only here, so a change from bindScreen applies the
            // next time the menu opens.
            mConsoleTopMenuPopup = ConsoleTopMenuPopup(requireActivity(), mIsShowScreenManager)
            // The three callbacks open broadcast task playback, check for a class monitor, and
            // ask to become screen manager.
            mConsoleTopMenuPopup?.menu({
                startActivity(Intent(activity, BroadcastTaskPlayActivity::class.java))
                closeMenu()
            }, {
                openClassMonitoring()
                closeMenu()
            }, BecomeManagerAction(this))

            // However the menu closes, the field goes back to null so the next tap builds a new
            // one.
            mConsoleTopMenuPopup?.setOnDismissListener { closeMenu() }

            // xOffset, yOffset 基于锚点控件左下角
            mConsoleTopMenuPopup?.showAsDropDown(
                requireView().findViewById<ImageView>(R.id.ivConsoleTopMenu), -250, 0, 0
            )
        } else closeMenu()
    }

    /**
     * Internal visibility lets other code in this module close the menu.
     */
    internal fun closeMenu() {
        if (mConsoleTopMenuPopup != null) mConsoleTopMenuPopup?.dismiss()
        mConsoleTopMenuPopup = null
    }

    /**
     * Stores the index, resets all four source tabs, then highlights the chosen one. An index
     * outside 0 to 3 leaves all four unselected.
     */
    private fun switchVideoView(position: Int) {
        mSwitchVideoIndex = position
        // Resetting every tab first guarantees at most one tab is highlighted.
        requireView().findViewById<NavigationTab>(R.id.navTDesktopPc).setSelected(false)
        requireView().findViewById<NavigationTab>(R.id.navTLaptop).setSelected(false)
        requireView().findViewById<NavigationTab>(R.id.natTVideoBooth).setSelected(false)
        requireView().findViewById<NavigationTab>(R.id.navTMultimedia).setSelected(false)
        val color: Int
        // Here any NIGHT_MODE other than 1 counts as day, while skin and onLineStatus test for 0.
        if (
            SettingActivity.NIGHT_MODE != 1
        ) {
            color = R.color.colorSwitchVideoText
            requireView().findViewById<NavigationTab>(R.id.navTDesktopPc)
                .setMenuIcon(R.mipmap.kongzhi_icon_taishi_defalut)

            requireView().findViewById<NavigationTab>(R.id.navTLaptop)
                .setMenuIcon(R.mipmap.kongzhi_icon_bijibeni_defalut)

            requireView().findViewById<NavigationTab>(R.id.natTVideoBooth)
                .setMenuIcon(R.mipmap.kongzhi_icon_shipingzhantai_defalut)

            requireView().findViewById<NavigationTab>(R.id.navTMultimedia)
                .setMenuIcon(R.mipmap.kongzhi_icon_duomeiti_defalut)
        } else {
            color = R.color.colorSwitchVideoText_night
            requireView().findViewById<NavigationTab>(R.id.navTDesktopPc)
                .setMenuIcon(R.mipmap.kongzhi_icon_taishi_defalut_night)

            requireView().findViewById<NavigationTab>(R.id.navTLaptop)
                .setMenuIcon(R.mipmap.kongzhi_icon_bijibeni_defalut_night)

            requireView().findViewById<NavigationTab>(R.id.natTVideoBooth)
                .setMenuIcon(R.mipmap.kongzhi_icon_shipingzhantai_defalut_night)

            requireView().findViewById<NavigationTab>(R.id.navTMultimedia)
                .setMenuIcon(R.mipmap.kongzhi_icon_duomeiti_defalut_night)
        }
        // Every tab takes the mode's default label colour; the chosen tab is repainted white
        // below.
        requireView().findViewById<NavigationTab>(R.id.navTDesktopPc)
            .setLabelColor(ContextCompat.getColor(requireActivity(), color))
        requireView().findViewById<NavigationTab>(R.id.navTLaptop)
            .setLabelColor(ContextCompat.getColor(requireActivity(), color))
        requireView().findViewById<NavigationTab>(R.id.natTVideoBooth)
            .setLabelColor(ContextCompat.getColor(requireActivity(), color))
        requireView().findViewById<NavigationTab>(R.id.navTMultimedia)
            .setLabelColor(ContextCompat.getColor(requireActivity(), color))
        // The chosen tab gets the "_on" icon and a white label.
        when (position) {
            0 -> {
                requireView().findViewById<NavigationTab>(R.id.navTDesktopPc)
                    .setSelected(true)
                requireView().findViewById<NavigationTab>(R.id.navTDesktopPc)
                    .setMenuIcon(R.mipmap.kongzhi_icon_taishi_on)
                requireView().findViewById<NavigationTab>(R.id.navTDesktopPc).setLabelColor(
                    ContextCompat.getColor(
                        requireActivity(), R.color.colorWhite
                    )
                )
            }
            1 -> {
                requireView().findViewById<NavigationTab>(R.id.navTLaptop)
                    .setSelected(true)
                requireView().findViewById<NavigationTab>(R.id.navTLaptop)
                    .setMenuIcon(R.mipmap.kongzhi_icon_bijibeni_on)
                requireView().findViewById<NavigationTab>(R.id.navTLaptop)
                    .setLabelColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
            }
            2 -> {
                requireView().findViewById<NavigationTab>(R.id.natTVideoBooth)
                    .setSelected(true)
                requireView().findViewById<NavigationTab>(R.id.natTVideoBooth)
                    .setMenuIcon(R.mipmap.kongzhi_icon_shipingzhantai_on)
                requireView().findViewById<NavigationTab>(R.id.natTVideoBooth)
                    .setLabelColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
            }
            3 -> {
                requireView().findViewById<NavigationTab>(R.id.navTMultimedia)
                    .setSelected(true)
                requireView().findViewById<NavigationTab>(R.id.navTMultimedia)
                    .setMenuIcon(R.mipmap.kongzhi_icon_duomeiti_on)
                requireView().findViewById<NavigationTab>(R.id.navTMultimedia)
                    .setLabelColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))

            }
        }
    }

    /** 设备选中 */
    override fun checkDeviceView(position: Int) {
        // Selects one of the three volume devices. It clears all three rows and checkboxes, then
        // marks the chosen one and loads that device's stored volume. The position must be 0, 1 or
        // 2, because it indexes mArrDevice.
        var str = ""
        requireView().findViewById<RelativeLayout>(R.id.rlSpeakerEquipment).setSelected(false)
        requireView().findViewById<RelativeLayout>(R.id.rlConsoleIpBroadcast).setSelected(false)
        requireView().findViewById<RelativeLayout>(R.id.rlConsoleMacDevice).setSelected(false)
        requireView().findViewById<CheckBox>(R.id.cbConsoleSpeakerEquipment).isChecked = false
        requireView().findViewById<CheckBox>(R.id.cbConsoleIpBroadcast).isChecked = false
        requireView().findViewById<CheckBox>(R.id.cbConsoleMacDevice).isChecked = false
        // The speaker and MAC devices use a 0–32 range, IP broadcast uses 0–100. Example: with
        // mArrDevice [12, 80, 5], choosing 1 shows 80 on a 100-step bar.
        when (position) {
            0 -> {
                // The max is set before the progress, because SeekBar clamps progress to the
                // current max; an 80 would otherwise stay capped at 32.
                requireView().findViewById<SeekBar>(R.id.sbConsoleVolume).max = 32
                str = getString(R.string.console_text_speaker_equipment)
                requireView().findViewById<RelativeLayout>(R.id.rlSpeakerEquipment).isSelected =
                    true
                requireView().findViewById<CheckBox>(R.id.cbConsoleSpeakerEquipment).isChecked =
                    true
            }
            1 -> {
                requireView().findViewById<SeekBar>(R.id.sbConsoleVolume).max = 100
                str = getString(R.string.console_text_ip_broadcast)
                requireView().findViewById<RelativeLayout>(R.id.rlConsoleIpBroadcast).isSelected =
                    true
                requireView().findViewById<CheckBox>(R.id.cbConsoleIpBroadcast).isChecked = true
            }
            2 -> {
                requireView().findViewById<SeekBar>(R.id.sbConsoleVolume).max = 32
                str = getString(R.string.console_text_mac_device)
                requireView().findViewById<RelativeLayout>(R.id.rlConsoleMacDevice).isSelected =
                    true
                requireView().findViewById<CheckBox>(R.id.cbConsoleMacDevice).isChecked = true
            }
        }
        // Stored before the array is read, so later volume changes and setAudioDevice use this
        // device.
        mPosition = position
        requireView().findViewById<TextView>(R.id.tvDeviceTitle).text = str
        val sbConsoleVolume = requireView().findViewById<SeekBar>(R.id.sbConsoleVolume)
        // Every device keeps its own value in mArrDevice, so switching rows restores each device's
        // volume.
        if (sbConsoleVolume != null) {
            sbConsoleVolume.progress = mArrDevice[mPosition]
        }
        requireView().findViewById<TextView>(R.id.tvProgressText).text =
            mArrDevice[mPosition].toString()
    }

    /**
     * Asks the server for the current classroom's monitors and keeps those with status 1. With
     * none left it shows a toast; otherwise it hands the list to ClassMonitoringActivity and opens
     * it.
     */
    private fun openClassMonitoring() {
        val currentClassroomId = GlobalData.currentClassroomID
        Retrofit.API
            .getMonitorForClassId(currentClassroomId)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<List<LiveBroadcastListBean>>() {
                override fun onSuccess(result: List<LiveBroadcastListBean>) {
                    // Only entries whose status is exactly 1 are kept.
                    val availableList = result.filter { it.status == 1 }
                    if (availableList.isEmpty()) {
                        ToastUtil.show(R.string.console_tips_class_monitor_disabled)
                    } else {
                        // The list goes through a static field on the target activity, not through
                        // the intent, so it is set before startActivity.
                        ClassMonitoringActivity.availableClassMonitorList =
                            availableList as ArrayList<LiveBroadcastListBean>
                        val intent =
                            Intent(requireActivity(), ClassMonitoringActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
    }

    override fun becomScreenManagerSuccess() {
    }

    override fun isAllowScreen() {
    }


}
