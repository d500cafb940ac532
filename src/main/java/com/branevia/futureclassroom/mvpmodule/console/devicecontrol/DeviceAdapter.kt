/*
 * Binds a RecyclerView of classroom console devices, choosing one of several row layouts for each
 * ConsoleDao from its device type and category code and filling that layout from the device's
 * stored state. getItemViewType computes the row type and caches it on the ConsoleDao, and
 * getItemCount drops rows whose type is -1. onBindViewHolder then sends each row to a per-device
 * bind method, and every control it touches gets a listener object built with this adapter, the
 * holder and the position. Three maps carry state across binds: the last operation time per device
 * id, which drives a countdown title; the selected ViewPager2 page per device id for custom
 * devices; and a desktop status flag for one projector variant. A payload of 1001 from
 * updateDeviceOperationTime refreshes only the title.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsoluteLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.mvpmodule.console.bean.DevicesData
import com.branevia.futureclassroom.mvpmodule.console.bean.OpsBean
import com.branevia.futureclassroom.mvpmodule.console.bean.RecordingHostData
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.widget.ButtonBorder
import com.branevia.futureclassroom.widget.CircularImageView
import com.branevia.futureclassroom.widget.MySeekBar
import com.branevia.futureclassroom.widget.NavigationTab
import com.branevia.futureclassroom.widget.SwitchButton

/**
 * Holds the device list and the three outward callbacks. The day or night resources for each row
 * come from SettingActivity.NIGHT_MODE at bind time, where 0 selects the day set and any other
 * value the night set.
 */
class DeviceAdapter(private val mContext: Context) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {
    /**
     * The list being displayed. update replaces it, and getItemCount swaps it for a filtered copy,
     * so outside code cannot rely on keeping a reference to this list.
     */
    internal var mDataList: MutableList<ConsoleDao>
    internal var mOnDeviceClickListener: OnDeviceClickListener? = null
    internal var mOnDeviceSwitchListener: OnDeviceSwitchListener? = null
    internal var mOnDeviceSeekBarChangeListener: OnDeviceSeekBarChangeListener? = null
    /**
     * Maps a custom device's id to the page index last selected in its ViewPager2, so a rebound or
     * recycled row reopens on the same page and highlights the same dot.
     */
    private var mOnPageChange: HashMap<Int, Int>? = HashMap()
    /**
     * Maps a device id to System.currentTimeMillis() at its last operation. initDeviceTitle uses
     * it to show a countdown for 5000 ms after that moment.
     */
    private val mDeviceOperationTime: HashMap<Int, Long>
    /**
     * Any value other than "1" shows the exception tips on rows of view type 17. It is changed
     * only through updateDeskTopMikeStatus.
     */
    private var deskTopStatus: String = "1"

    /**
     * Receives page-change messages from the custom-device pagers and restyles the page dots when
     * each message is handled.
     */
    private var mHandler: DeviceHandler? = DeviceHandler()

    init {
        mDeviceOperationTime = HashMap()
        mDataList = ArrayList()
    }

    /**
     * viewType is also passed to the ViewHolder so it looks up only the views that exist in that
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = getView(viewType, parent)
        return ViewHolder(itemView, viewType)
    }

    /**
     * 根据设备类型与设备分类计算 item 视图类型，-1 表示不显示
     */
    override fun getItemViewType(position: Int): Int {
        // Worked example: a CUSTOMIZE_DEVICE with type 7 maps to 13, which projector treats as the
        // lift layout. Any pairing not listed below leaves -1.
        var type = -1
        val deviceType = mDataList[position].deviceType
        val deviceAssortType: Int = mDataList[position].type

        // Wireless categories 0 to 4 keep their own number as the view type. Category 6 maps to
        // 10, the detector layout.
        if (deviceType == DevicesData.DeviceType.WIRELESS_DEVICE) {
            when (deviceAssortType) {
                0 -> type = 0
                1 -> type = 1
                2 -> type = 2
                3 -> type = 3
                4 -> type = 4
                6 -> type = 10
            }
        } else if (deviceType == DevicesData.DeviceType.CUSTOMIZE_DEVICE) {
            when (deviceAssortType) {
                1 -> type = 5
                4 -> type = 6
                5 -> type = 7
                6 -> type = 8
                7 -> type = 13
                8 -> type = 12
                9 -> type = 11
                22 -> type = 14
                23 -> type = 15
                24 -> type = 16
                25 -> type = 17
                26 -> type = 18
                9901 -> type = 19
            }
        } else if (deviceType == DevicesData.DeviceType.THREE_LIGHT_PANEL) {
            type = 20
        } else if (deviceType == DevicesData.DeviceType.MOBILE_SOCKET) {
            type = 21
        }
        // The computed type is cached on the item because onBindViewHolder reads deviceItemTab and
        // does not recompute it. Binding therefore relies on this method having run for the same
        // position first.
        mDataList[position].deviceItemTab = type
        return type
    }

    /**
     * Called by RecyclerView whenever it needs the count, and each call also prunes the list. Rows
     * whose view type is -1 are removed for good, so positions used later refer to the filtered
     * list.
     */
    override fun getItemCount(): Int {
        // Calling getItemViewType here also refreshes deviceItemTab on every remaining item.
        val shownDevices: List<ConsoleDao> = mDataList.filterIndexed { index, _ -> getItemViewType(index) != -1 }
        // The cast works because the standard filterIndexed builds its result in an ArrayList. The
        // adapter then holds a new list, no longer the one given to update.
        mDataList = shownDevices as ArrayList<ConsoleDao>
        return mDataList.size
    }

    /**
     * Maps a view type to its layout. Type 9 has no entry because only PositionAdapter creates
     * holders of that type. Type -1 never arrives here because getItemCount removes those rows.
     */
    private fun getView(type: Int, parent: ViewGroup): View {
        var resource = -1
        when (type) {
            0 -> resource = R.layout.item_one_key_lighting_panel
            1 -> resource = R.layout.item_two_key_lighting_panel
            2 -> resource = R.layout.item_three_key_lighting_panel
            3 -> resource = R.layout.item_curtain_equipment
            4 -> resource = R.layout.item_projection_screen_device
            // These ten types share one two-button layout. projector changes its labels and icons
            // by type.
            5, 12, 13, 15, 16, 17, 18, 19, 20, 21 -> resource = R.layout.item_projector
            6 -> resource = R.layout.item_air_conditioning_3_13
            7 -> resource = R.layout.item_customize_device
            8 -> resource = R.layout.item_dimming_quipment
            10 -> resource = R.layout.item_detector_device
            11 -> resource = R.layout.item_ops
            14 -> resource = R.layout.item_recording_host
        }
        // attachToRoot is false so RecyclerView can add the view itself, while the parent still
        // supplies the layout params.
        return LayoutInflater.from(mContext).inflate(resource, parent, false)
    }

    /**
     * The title is set first for every type, then the type-specific binder runs. Each binder ends
     * by installing fresh listeners that capture this position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        initDeviceTitle(holder, position)
        // Comes from the cache written by getItemViewType, not from recalculation.
        val deviceItemTab: Int = mDataList[position].deviceItemTab
        when (deviceItemTab) {
            0 -> oneKeyLightingPanel(holder, position)
            1 -> twoKeyLightingPanel(holder, position)
            2 -> threeKeyLightingPanel(holder, position)
            3 -> wirelessCurtain(holder, position)
            4 -> projectionScreen(holder, position)
            5, 12, 13, 15, 16, 17, 18, 19, 20, 21 -> projector(holder, position, deviceItemTab)
            6 -> airConditioning_3_13(holder, position)
            7 -> otherDevices(holder, position)
            8 -> dimming(holder, position)
            10 -> detector(holder, position)
            11 -> ops(holder, position)
            14 -> recordingHost(holder, position)
        }
    }

    /**
     * Partial rebind. An empty payload list falls back to the full two-argument bind through the
     * RecyclerView default. A payload of 1001 refreshes only the title and countdown, and any
     * other payload does nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is checked. The boxed Int from notifyItemChanged(pos, 1001)
            // is compared by value.
            if (payloads[0] == 1001) {
                initDeviceTitle(holder, position)
            }
        }
    }

    /**
     * 初始化正确的设备显示名称
     */
    private fun initDeviceTitle(holder: ViewHolder, position: Int) {
        // Keyed by device id, not by position, so the countdown follows the device when the list
        // is reordered.
        val operationTime = mDeviceOperationTime[mDataList[position].id]
        // Operations in the last 5 seconds show the countdown prompt instead of the plain name.
        // The status widgets that exist in the air conditioner and OPS layouts are hidden
        // meanwhile. Views absent from a layout are null, so ?. skips them.
        if (operationTime != null && System.currentTimeMillis() - operationTime < 5000) {
            holder.sbAirCondition?.visibility = View.GONE
            holder.tvAirConditionSwitchStatus?.visibility = View.GONE
            holder.tvOPSOpenStatus?.visibility = View.GONE
            holder.tvOPSConnectStatus?.visibility = View.GONE
            // Seconds left uses integer division. For example, 1700 ms elapsed gives 1700/1000 =
            // 1, then 5 - 1 = 4. With 4999 ms elapsed it gives 1, and right after the operation it
            // gives 5.
            OperationPromptHelper.operationPrompt(
                    holder.tvDeviceTitle!!,
                    holder.itemView,
                    (5 - (System.currentTimeMillis() - operationTime) / 1000).toInt(),
                    mDataList[position].name,
                    ContextCompat.getColor(mContext, R.color.colorCommonConsoleScenesText),
                    finishAction = DeviceTitleVisibility(holder)
            )
        } else {
            // Outside the window, a recycled row may still carry an earlier prompt. The row is
            // re-enabled, the prompt is cancelled, and the name, color and hidden widgets are
            // restored.
            OperationPromptHelper.setEnabled(true, holder.itemView)
            OperationPromptHelper.cancelOperationPrompt(holder.tvDeviceTitle!!)
            holder.tvDeviceTitle!!.text = mDataList[position].name
            holder.tvDeviceTitle!!.setTextColor(ContextCompat.getColor(mContext, R.color.colorCommonConsoleScenesText))
            holder.sbAirCondition?.visibility = View.VISIBLE
            holder.tvAirConditionSwitchStatus?.visibility = View.VISIBLE
            holder.tvOPSOpenStatus?.visibility = View.VISIBLE
            holder.tvOPSConnectStatus?.visibility = View.VISIBLE
        }
    }

    /**
     * OPS row: shows a connection badge and a power badge, each with its own background, text
     * color and left icon, chosen for day or night.
     */
    private fun ops(holder: ViewHolder, position: Int) {
        val nightMode = SettingActivity.NIGHT_MODE
        var connectDrawable: Drawable
        var disConnectDrawable: Drawable
        var connectColor: Int
        var disConnectColor: Int
        var openDrawable: Drawable
        var closeDrawable: Drawable
        var openColor: Int
        var closeColor: Int
        var connectIcon: Int
        var disConnectIcon: Int
        var openIcon: Int
        var closeIcon: Int
        // Night mode uses white text for every state and its own night backgrounds. The open icon
        // is the same resource in both modes.
        if (nightMode == 0) {
            connectDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_connect)!!
            disConnectDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_disconnect)!!
            connectColor = ContextCompat.getColor(mContext, R.color.txt_dev_connect)
            disConnectColor = ContextCompat.getColor(mContext, R.color.txt_dev_disconnect)
            openDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_connect)!!
            closeDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_close)!!
            openColor = ContextCompat.getColor(mContext, R.color.txt_dev_connect)
            closeColor = ContextCompat.getColor(mContext, R.color.txt_dev_close)
            connectIcon = R.mipmap.ops_icon_lianjiei_def
            disConnectIcon = R.mipmap.ops_icon_duankai_def
            openIcon = R.mipmap.ops_icon_kaiji_def
            closeIcon = R.mipmap.ops_icon_guanji_def
        } else {
            connectDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_connect_night)!!
            disConnectDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_disconnect_night)!!
            connectColor = ContextCompat.getColor(mContext, R.color.colorWhite)
            disConnectColor = ContextCompat.getColor(mContext, R.color.colorWhite)
            openDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_connect_night)!!
            closeDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_dev_close_night)!!
            openColor = ContextCompat.getColor(mContext, R.color.colorWhite)
            closeColor = ContextCompat.getColor(mContext, R.color.colorWhite)
            connectIcon = R.mipmap.ops_icon_lianjiei_def_w
            disConnectIcon = R.mipmap.ops_icon_duankai_def_w
            openIcon = R.mipmap.ops_icon_kaiji_def
            closeIcon = R.mipmap.ops_icon_guanji_def_w
        }

        val bean: OpsBean? = mDataList[position].opsBean

        // plug_state 0 means connected. A null bean, or any other value, shows the disconnected
        // badge.
        if (bean != null && bean.plug_state == 0) {
            holder.tvOPSConnectStatus!!.background = connectDrawable
            val btnDrawable = holder.tvOPSConnectStatus!!.context.getDrawable(connectIcon)
            // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
            // bounds, which start empty. Intrinsic size keeps the icon at its natural size.
            btnDrawable!!.setBounds(0, 0, btnDrawable.intrinsicWidth, btnDrawable.intrinsicHeight)
            holder.tvOPSConnectStatus!!.setCompoundDrawables(btnDrawable, null, null, null)
            holder.tvOPSConnectStatus!!.setTextColor(connectColor)
            holder.tvOPSConnectStatus!!.setText(R.string.device_connect)
        } else {
            holder.tvOPSConnectStatus!!.background = disConnectDrawable
            val btnDrawable = holder.tvOPSConnectStatus!!.context.getDrawable(disConnectIcon)
            btnDrawable!!.setBounds(0, 0, btnDrawable.intrinsicWidth, btnDrawable.intrinsicHeight)
            holder.tvOPSConnectStatus!!.setCompoundDrawables(btnDrawable, null, null, null)
            holder.tvOPSConnectStatus!!.setTextColor(disConnectColor)
            holder.tvOPSConnectStatus!!.setText(R.string.device_disconnect)
        }
        // switch_state 0 means open. A null bean counts as closed, and the same flag drives the
        // selected state of the open button below.
        val status = bean != null && bean.switch_state == 0
        if (status) {
            holder.tvOPSOpenStatus!!.background = openDrawable
            val btnDrawable = holder.tvOPSConnectStatus!!.context.getDrawable(openIcon)
            btnDrawable!!.setBounds(0, 0, btnDrawable.intrinsicWidth, btnDrawable.intrinsicHeight)
            holder.tvOPSOpenStatus!!.setCompoundDrawables(btnDrawable, null, null, null)
            holder.tvOPSOpenStatus!!.setTextColor(openColor)
            holder.tvOPSOpenStatus!!.setText(R.string.device_open)
        } else {
            holder.tvOPSOpenStatus!!.background = closeDrawable
            val btnDrawable = holder.tvOPSConnectStatus!!.context.getDrawable(closeIcon)
            btnDrawable!!.setBounds(0, 0, btnDrawable.intrinsicWidth, btnDrawable.intrinsicHeight)
            holder.tvOPSOpenStatus!!.setCompoundDrawables(btnDrawable, null, null, null)
            holder.tvOPSOpenStatus!!.setTextColor(closeColor)
            holder.tvOPSOpenStatus!!.setText(R.string.device_close)
        }
        // Selection lets the button's selector show the current power state before the click is
        // forwarded.
        holder.tvOPSOpen!!.isSelected = status
        initOnClickListener(holder.tvOPSOpen!!, holder, position)
    }

    /**
     * Detector row: state slot 0 is the on/off flag, and slots 1 to 3 are current power, today's
     * use and this month's use. The counters default to 0 when rfDevice is null.
     */
    private fun detector(holder: ViewHolder, position: Int) {
        var one = 0f
        var two = 0f
        var three = 0f
        if (mDataList[position].rfDevice != null) {
            // Selected only when slot 0 is exactly 1.0f. This line requires state to be non-null
            // and to hold at least four values.
            holder.sbDeviceDetector!!.isSelected = mDataList[position].rfDevice!!.state!![0] == 1.0f
            one = mDataList[position].rfDevice!!.state!![1]
            two = mDataList[position].rfDevice!!.state!![2]
            three = mDataList[position].rfDevice!!.state!![3]
        }
        // The unit is appended after the formatted float. For example, 12.5f reads as the label
        // followed by "12.5瓦", and 0f as "0.0瓦".
        holder.tvCurrentPower?.text = mContext.getString(R.string.device_current_power) + "${one}瓦"
        holder.tvTodayPower?.text = mContext.getString(R.string.device_today_power) + "${two}度"
        holder.tvCurMonthPower?.text = mContext.getString(R.string.device_cur_month_power) + "${three}度"
        initOnClickListener(holder.sbDeviceDetector!!, holder, position)
    }

    /**
     * A key is shown open only when state slot 0 equals 1.0f. When rfDevice is null the switch
     * keeps whatever state the view already holds.
     */
    private fun oneKeyLightingPanel(holder: ViewHolder, position: Int) {
        if (mDataList[position].rfDevice != null) {
            // The null check on state short-circuits before indexing, so a device with no state
            // shows the key closed.
            holder.sbDeviceOneKey!!.setOpen(mDataList[position].rfDevice?.state != null && mDataList[position].rfDevice?.state!![0] == 1.0f)
        }
        initOnSwitchListener(holder.sbDeviceOneKey!!, holder, position)
    }


    /**
     * Two keys read state slots 0 and 1 in order. Each switch gets its own listener, and both
     * listeners carry the same position.
     */
    private fun twoKeyLightingPanel(holder: ViewHolder, position: Int) {
        if (mDataList[position].rfDevice != null) {
            holder.sbDeviceTwoKeyOne!!.setOpen(mDataList[position].rfDevice?.state != null && mDataList[position].rfDevice?.state!![0] == 1.0f)
            holder.sbDeviceTwoKeyTwo!!.setOpen(mDataList[position].rfDevice?.state != null && mDataList[position].rfDevice?.state!![1] == 1.0f)
        }
        initOnSwitchListener(holder.sbDeviceTwoKeyOne!!, holder, position)
        initOnSwitchListener(holder.sbDeviceTwoKeyTwo!!, holder, position)
    }

    /**
     * Three keys read state slots 0, 1 and 2. The order of slots matches the order of the switches
     * in the layout.
     */
    private fun threeKeyLightingPanel(holder: ViewHolder, position: Int) {
        if (mDataList[position].rfDevice != null) {
            holder.sbDeviceThreeKeyOne!!.setOpen(mDataList[position].rfDevice?.state != null && mDataList[position].rfDevice?.state!![0] == 1.0f)
            holder.sbDeviceThreeKeyTwo!!.setOpen(mDataList[position].rfDevice?.state != null && mDataList[position].rfDevice?.state!![1] == 1.0f)
            holder.sbDeviceThreeKeyThree!!.setOpen(mDataList[position].rfDevice?.state != null && mDataList[position].rfDevice?.state!![2] == 1.0f)
        }
        initOnSwitchListener(holder.sbDeviceThreeKeyOne!!, holder, position)
        initOnSwitchListener(holder.sbDeviceThreeKeyTwo!!, holder, position)
        initOnSwitchListener(holder.sbDeviceThreeKeyThree!!, holder, position)
    }

    /**
     * The curtain row shows no state. The three buttons only forward clicks, so the receiver tells
     * them apart by the clicked view.
     */
    private fun wirelessCurtain(holder: ViewHolder, position: Int) {
        initOnClickListener(holder.tvCurtainEquipmentOpen!!, holder, position)
        initOnClickListener(holder.tvCurtainEquipmentStop!!, holder, position)
        initOnClickListener(holder.tvCurtainEquipmentTurnOff!!, holder, position)
    }

    /**
     * The projection screen row, like the curtain row, is stateless: up, stop and down only
     * forward clicks.
     */
    private fun projectionScreen(holder: ViewHolder, position: Int) {
        initOnClickListener(holder.tvProjectionScreenUp!!, holder, position)
        initOnClickListener(holder.tvProjectionScreenStop!!, holder, position)
        initOnClickListener(holder.tvProjectionScreenDown!!, holder, position)
    }


    /**
     * Two-button row shared by ten view types. Type 13 uses lift icons and down/up labels, and the
     * others use off/on. The button matching the device's current func is drawn as checked.
     */
    private fun projector(holder: ViewHolder, position: Int, viewType: Int) {
        val nightMode = SettingActivity.NIGHT_MODE
        var itemBg = 0
        var textColorOne = 0
        var textColorTwo = 0
        var resourcesIDOne = 0
        var resourcesIDTwo = 0
        var resourcesIDThree = 0
        var resourcesIDFour = 0

        if (nightMode == 0) {
            itemBg = R.drawable.bg_login_common_outer_bolder_fillet
            textColorOne = ContextCompat.getColor(mContext, R.color.colorCommonConsoleScenesText)
            textColorTwo = ContextCompat.getColor(mContext, R.color.colorWhite)
            // resourcesIDOne and resourcesIDTwo are the highlighted icons for the open and close
            // buttons. Three and Four are their plain icons, which change with the theme.
            if (viewType == 13) {
                resourcesIDOne = R.mipmap.shebei_but_shangsheng_on
                resourcesIDTwo = R.mipmap.shebei_but_xiajiang_on
                resourcesIDThree = R.mipmap.shebei_but_xiajiang_defalut
                resourcesIDFour = R.mipmap.shebei_but_shangsheng_defalut
            } else {
                resourcesIDOne = R.mipmap.shebei_but_kai_on
                resourcesIDTwo = R.mipmap.shebei_but_guani_on
                resourcesIDThree = R.mipmap.shebei_but_guani_defalut
                resourcesIDFour = R.mipmap.shebei_but_kai_defalut
            }
        } else {
            itemBg = R.drawable.bg_login_common_outer_bolder_fillet_night
            textColorOne = ContextCompat.getColor(mContext, R.color.colorCommonConsoleScenesText_night)
            textColorTwo = ContextCompat.getColor(mContext, R.color.colorWhite)
            if (viewType == 13) {
                resourcesIDOne = R.mipmap.shebei_but_shangsheng_on
                resourcesIDTwo = R.mipmap.shebei_but_xiajiang_on
                resourcesIDThree = R.mipmap.shebei_but_xiajiang_defalut_night
                resourcesIDFour = R.mipmap.shebei_but_shangsheng_defalut_night
            } else {
                resourcesIDOne = R.mipmap.shebei_but_kai_on
                resourcesIDTwo = R.mipmap.shebei_but_guani_on
                resourcesIDThree = R.mipmap.shebei_but_guani_defalut_night
                resourcesIDFour = R.mipmap.shebei_but_kai_defalut_night
            }
        }

        val textOne: Int
        val textTwo: Int
        //若是升降架为当前显示的item
        if (viewType == 13) {
            textOne = R.string.device_text_down
            textTwo = R.string.device_text_up
        } else {
            textOne = R.string.device_text_projector_turn_off
            textTwo = R.string.device_text_projector_open
        }

        //升降架未开启
        if (viewType == 17) {
            // Only type 17 rows react to deskTopStatus. On other types the tip view keeps its
            // layout default.
            if (deskTopStatus == "1"){ holder.exceptionTips?.visibility = View.GONE}else{holder.exceptionTips?.visibility = View.VISIBLE}
        }

        holder.navProjectorClose!!.setLabel(textOne)
        holder.navProjectorOpen!!.setLabel(textTwo)
        // func "func_0" highlights the open (or up) button with the checked background, white text
        // and highlighted icon. Any other func, including a null commonDevice, highlights the
        // close (or down) button.
        if (mDataList[position].commonDevice?.func == "func_0") {
            holder.navProjectorClose!!.setBackgroundResource(itemBg)
            holder.navProjectorOpen!!.setBackgroundResource(R.drawable.bg_console_common_shape_fillet_check)
            holder.navProjectorClose!!.setLabelColor(textColorOne)
            holder.navProjectorOpen!!.setLabelColor(textColorTwo)
            holder.navProjectorClose!!.setMenuIcon(resourcesIDThree)
            holder.navProjectorOpen!!.setMenuIcon(resourcesIDOne)
        } else {
            holder.navProjectorClose!!.setBackgroundResource(R.drawable.bg_console_common_shape_fillet_check)
            holder.navProjectorOpen!!.setBackgroundResource(itemBg)
            holder.navProjectorClose!!.setLabelColor(textColorTwo)
            holder.navProjectorOpen!!.setLabelColor(textColorOne)
            holder.navProjectorClose!!.setMenuIcon(resourcesIDTwo)
            holder.navProjectorOpen!!.setMenuIcon(resourcesIDFour)
        }
        // Both buttons are rebound on every bind, so the listeners always carry the current
        // position.
        initOnClickListener(holder.navProjectorOpen!!, holder, position)
        initOnClickListener(holder.navProjectorClose!!, holder, position)
    }

    /**
     * Recording host row: the three states enable different buttons. Stopped or unknown allows
     * only start. Recording or paused allows pause and stop, and shows the elapsed time.
     */
    private fun recordingHost(holder: ViewHolder, position: Int) {
        val data: RecordingHostData? = mDataList[position].recordingHostData
        // A missing RecordingHostData is treated the same as stopped.
        if (data == null || data.isStop) {
            holder.ivPause!!.isEnabled = false
            holder.ivStart!!.isEnabled = true
            holder.ivStop!!.isEnabled = false

            holder.ivPause!!.setImageResource(R.drawable.icon_zanting_disabled)
            holder.ivStart!!.setImageResource(R.drawable.icon_luzhi_normal)
            holder.ivStop!!.setImageResource(R.drawable.icon_jieshu_disabled)

            holder.tvPause!!.setText(R.string.device_pause)
            holder.tvStart!!.setText(R.string.device_start)
            holder.tvStop!!.setText(R.string.device_stop)
            holder.tvTime!!.text = null
        } else {
            // When data is present but none of isStop, isStart or isPause is set, no branch runs
            // and the buttons keep whatever the recycled view last showed.
            if (data.isStart) {
                holder.ivPause!!.isEnabled = true
                holder.ivStart!!.isEnabled = false
                holder.ivStop!!.isEnabled = true

                holder.ivPause!!.setImageResource(R.drawable.icon_zanting_normal)
                holder.ivStart!!.setImageResource(R.drawable.icon_luzhi_disabled)
                holder.ivStop!!.setImageResource(R.drawable.icon_jieshu_normal)

                holder.tvPause!!.setText(R.string.device_pause)
                holder.tvStart!!.setText(R.string.device_starting)
                holder.tvStop!!.setText(R.string.device_stop)
                holder.tvTime!!.text = StringUtil.getLiveBroadcastTime(data.times)
            } else if (data.isPause) {
                holder.ivPause!!.isEnabled = true
                holder.ivStart!!.isEnabled = false
                holder.ivStop!!.isEnabled = true

                holder.ivPause!!.setImageResource(R.drawable.icon_jixu_normal)
                holder.ivStart!!.setImageResource(R.drawable.icon_luzhi_disabled)
                holder.ivStop!!.setImageResource(R.drawable.icon_jieshu_normal)

                holder.tvPause!!.setText(R.string.device_continue)
                holder.tvStart!!.setText(R.string.device_starting)
                holder.tvStop!!.setText(R.string.device_stop)
                holder.tvTime!!.text = StringUtil.getLiveBroadcastTime(data.times)
            }
        }
        initOnClickListener(holder.ivPause!!, holder, position)
        initOnClickListener(holder.ivStart!!, holder, position)
        initOnClickListener(holder.ivStop!!, holder, position)
    }

    /**
     * Binds the simpler air conditioner format: "temperature&flag" in keep_arg means powered off,
     * and in func_arg means powered on. The flag is stored in the wind direction view's tag for
     * switchWind.
     */
    private fun airConditioning(holder: ViewHolder, position: Int) {

        initOnSwitchListener(holder.sbAirCondition!!, holder, position)
        holder.civWindDirection!!.tag = 1
        val funcArg = mDataList[position].commonDevice?.func_arg
        val keepArg = mDataList[position].commonDevice?.keep_arg
        var temperature = "25"
        var onAndOff = 1
        // keep_arg takes priority. Both parts must be numeric, and then the switch is forced off
        // while the temperature is still shown. For example, "26&2" shows 26 with speed icon 2.
        if (!StringUtil.isEmpty(keepArg) && keepArg!!.contains("&")) {
            val tempArgs = keepArg.split("&")
            if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                temperature = tempArgs[0]
                onAndOff = tempArgs[1].toInt()
                holder.sbAirCondition!!.setOpen(false)
                //遥控断电
            }
        } else if (!StringUtil.isEmpty(funcArg)){
            // Splitting before the contains check is harmless. Indexing [1] only happens after
            // contains("&") has guaranteed at least two parts.
            val tempArgs = funcArg!!.split("&")
            if (funcArg.contains("&") && StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                val temp = tempArgs[0].toInt()
                // Temperatures below 16 are ignored, which leaves the default 25 and the switch
                // untouched.
                if (temp >= 16) {
                    temperature = tempArgs[0]
                    onAndOff = tempArgs[1].toInt()
                    holder.sbAirCondition!!.setOpen(true)
                }
            }
        }
        holder.tvTemperatureNumber!!.text = temperature
        holder.civWindDirection!!.tag = onAndOff
        //主题切换
        if (SettingActivity.NIGHT_MODE == 0) {
            holder.civAirLess!!.background = mContext.getDrawable(R.drawable.bg_common_oval)
            holder.civAirLess!!.setImageDrawable(mContext.getDrawable(R.drawable.selector_press_air_conditioning_mius))
            holder.civAirPlus!!.background = mContext.getDrawable(R.drawable.bg_common_oval)
            holder.civAirPlus!!.setImageDrawable(mContext.getDrawable(R.drawable.selector_press_air_conditioning_plus))
            holder.civWindDirection!!.background = mContext.getDrawable(R.drawable.bg_common_oval)
            holder.civWindDirection!!.setImageDrawable(mContext.getDrawable(R.drawable.selector_press_air_conditioning_wind))
        } else {
            holder.civAirLess!!.background = mContext.getDrawable(R.drawable.bg_common_oval_night)
            holder.civAirLess!!.setImageDrawable(mContext.getDrawable(R.drawable.selector_press_air_conditioning_mius_night))
            holder.civAirPlus!!.background = mContext.getDrawable(R.drawable.bg_common_oval_night)
            holder.civAirPlus!!.setImageDrawable(mContext.getDrawable(R.drawable.selector_press_air_conditioning_plus_night))
            holder.civWindDirection!!.background = mContext.getDrawable(R.drawable.bg_common_oval_night)
            holder.civWindDirection!!.setImageDrawable(mContext.getDrawable(R.drawable.selector_press_air_conditioning_wind_night))
        }
        switchWind(holder)
        initOnClickListener(holder.civAirLess!!, holder, position)
        initOnClickListener(holder.civAirPlus!!, holder, position)
        initOnClickListener(holder.civWindDirection!!, holder, position)
    }

    /**
     * 空调设备：温度、模式、风速、风向
     */
    private fun airConditioning_3_13(holder: ViewHolder, position: Int) {
        // Parses keep_arg or func_arg, both '&'-separated, into temperature, wind speed, mode and
        // wind direction. Nothing is parsed when both are empty or neither contains '&'. Defaults
        // are 25, cooling, no speed selected and no direction selected.
        initOnSwitchListener(holder.sbAirCondition!!, holder, position)
        val funcArg = mDataList[position].commonDevice?.func_arg
        val keepArg = mDataList[position].commonDevice?.keep_arg
        // Logs both raw arguments on every bind at error level.
        Log.e("ning funcArg","position:${position},${funcArg}")
        Log.e("ning keepArg","position:${position},${keepArg}")
        var temperature = "25"
        var mode = ""
        var wind = 0
        var onAndOff = "no"
        // Neither argument set shows the device as off with the default 25.
        if(StringUtil.isEmpty(keepArg)&&StringUtil.isEmpty(funcArg)){
            //没有被遥控过
            holder.sbAirCondition!!.setOpen(false)
            holder.tvAirConditionSwitchStatus!!.text="OFF"
        }else if (!StringUtil.isEmpty(keepArg) && keepArg!!.contains("&")) {
            //遥控断电,设置初始值
            val tempArgs = keepArg.split("&")
            // With keep_arg present, the unit is powered off. Every size/mode branch here does the
            // same thing: it takes only the temperature when the first two parts are numeric. Wind
            // and direction stay at their defaults, so none of their buttons are selected.
            if(keepArg.contains("heat")){
                //模式是制热
                if(3==tempArgs.size){
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        temperature = tempArgs[0]
                        holder.sbAirCondition!!.setOpen(false)
                        holder.tvAirConditionSwitchStatus!!.text="OFF"
                    }
                }else{
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        temperature = tempArgs[0]
                        holder.sbAirCondition!!.setOpen(false)
                        holder.tvAirConditionSwitchStatus!!.text="OFF"
                    }
                }
            }else{
                if(2==tempArgs.size){
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        temperature = tempArgs[0]
                        holder.sbAirCondition!!.setOpen(false)
                        holder.tvAirConditionSwitchStatus!!.text="OFF"
                    }
                }else{
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        temperature = tempArgs[0]
                        holder.sbAirCondition!!.setOpen(false)
                        holder.tvAirConditionSwitchStatus!!.text="OFF"
                    }
                }
            }

        } else if (!StringUtil.isEmpty(funcArg) && funcArg!!.contains("&")) {
            //开启状态的显示
            val tempArgs = funcArg.split("&")
            // "heat" anywhere in func_arg means the mode is in slot 2. Three parts,
            // "temp&wind&heat", give direction "", which selects the direction-closed button.
            if(funcArg.contains("heat")){
                //模式是制热
                if(3==tempArgs.size){
                    // Temperatures below 16 skip the whole update, so the switch keeps its
                    // recycled state and the defaults remain.
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        val temp = tempArgs[0].toInt()
                        if (temp >= 16) {
                            temperature = tempArgs[0]
                            wind=tempArgs[1].toInt()
                            mode=tempArgs[2]
                            onAndOff=""
                            holder.sbAirCondition!!.setOpen(true)
                            holder.tvAirConditionSwitchStatus!!.text="ON"
                        }
                    }
                }else{
                    // Four or more parts: "temp&wind&heat&dir". For example,
                    // "24&2&heat&windupdown" gives 24, speed 2, heating and up-down swing.
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        val temp = tempArgs[0].toInt()
                        if (temp >= 16) {
                            temperature = tempArgs[0]
                            wind=tempArgs[1].toInt()
                            mode=tempArgs[2]
                            onAndOff=tempArgs[3]
                            holder.sbAirCondition!!.setOpen(true)
                            holder.tvAirConditionSwitchStatus!!.text="ON"
                        }
                    }
                }
            }else{
                // Without heat, two parts "temp&wind" mean cooling with direction "" (closed). For
                // example, "26&4" selects auto speed and direction closed.
                if(2==tempArgs.size){
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        val temp = tempArgs[0].toInt()
                        if (temp >= 16) {
                            temperature = tempArgs[0]
                            wind=tempArgs[1].toInt()
                            onAndOff=""
                            holder.sbAirCondition!!.setOpen(true)
                            holder.tvAirConditionSwitchStatus!!.text="ON"
                        }
                    }
                }else{
                    // Three or more parts without heat: "temp&wind&dir". mode stays "", so cooling
                    // is shown.
                    if (StringUtil.isNumber(tempArgs[0]) && StringUtil.isNumber(tempArgs[1])) {
                        val temp = tempArgs[0].toInt()
                        if (temp >= 16) {
                            temperature = tempArgs[0]
                            wind=tempArgs[1].toInt()
                            onAndOff=tempArgs[2]
                            holder.sbAirCondition!!.setOpen(true)
                            holder.tvAirConditionSwitchStatus!!.text="ON"
                        }
                    }
                }
            }

        }
        holder.tvTemperatureNumber!!.text = temperature
        // Only the exact value "heat" shows heating. Any other mode, including the default "",
        // shows cooling.
        if(mode=="heat"){
            holder.ivAirConditionMode!!.setImageResource(R.drawable.icons_heating)
            holder.tvAirConditionMode!!.setText(R.string.air_condition_heating)
        }else{
            holder.ivAirConditionMode!!.setImageResource(R.drawable.icons_refrigeration)
            holder.tvAirConditionMode!!.setText(R.string.air_condition_refrigeration)
        }
        // Wind 1 to 3 select the matching speed button and 4 selects auto. 0 clears all four, and
        // any other value leaves the recycled selection as is.
        when(wind){
            0 ->{ holder.airConditionWindAuto!!.isSelected = false
                holder.airConditionWindOne!!.isSelected = false
                holder.airConditionWindTwo!!.isSelected = false
                holder.airConditionWindThree!!.isSelected = false
            }
            1 ->{ holder.airConditionWindAuto!!.isSelected = false
                holder.airConditionWindOne!!.isSelected = true
                holder.airConditionWindTwo!!.isSelected = false
                holder.airConditionWindThree!!.isSelected = false
            }
            2 ->{ holder.airConditionWindAuto!!.isSelected = false
                holder.airConditionWindOne!!.isSelected = false
                holder.airConditionWindTwo!!.isSelected = true
                holder.airConditionWindThree!!.isSelected = false
            }
            3 ->{ holder.airConditionWindAuto!!.isSelected = false
                holder.airConditionWindOne!!.isSelected = false
                holder.airConditionWindTwo!!.isSelected = false
                holder.airConditionWindThree!!.isSelected = true
            }
            4 ->{ holder.airConditionWindAuto!!.isSelected = true
                holder.airConditionWindOne!!.isSelected = false
                holder.airConditionWindTwo!!.isSelected = false
                holder.airConditionWindThree!!.isSelected = false
            }
        }
        // "no" is the unparsed default and clears every direction. "" comes from formats without a
        // direction slot and selects closed. Unknown strings change nothing.
        when(onAndOff){
            "no" ->{holder.windDirectionClose!!.isSelected = false
                holder.allWindDirection!!.isSelected = false
                holder.upDownWindDirection!!.isSelected = false
                holder.leftRightWindDirection!!.isSelected = false
            }
            "" ->{holder.windDirectionClose!!.isSelected = true
                holder.allWindDirection!!.isSelected = false
                holder.upDownWindDirection!!.isSelected = false
                holder.leftRightWindDirection!!.isSelected = false
            }
            "windlfrt" ->{holder.windDirectionClose!!.isSelected = false
                holder.allWindDirection!!.isSelected = false
                holder.upDownWindDirection!!.isSelected = false
                holder.leftRightWindDirection!!.isSelected = true
            }
            "windupdown" ->{holder.windDirectionClose!!.isSelected = false
                holder.allWindDirection!!.isSelected = false
                holder.upDownWindDirection!!.isSelected = true
                holder.leftRightWindDirection!!.isSelected = false
            }
            "windupdownlfrt" ->{holder.windDirectionClose!!.isSelected = false
                holder.allWindDirection!!.isSelected = true
                holder.upDownWindDirection!!.isSelected = false
                holder.leftRightWindDirection!!.isSelected = false
            }
        }
        // Every control is rebound so that each click reaches the listener with this row's
        // position.
        initOnClickListener(holder.airConditionSwitch!!, holder, position)
        initOnClickListener(holder.civAirLess!!, holder, position)
        initOnClickListener(holder.civAirPlus!!, holder, position)
        initOnClickListener(holder.airConditionWindAuto!!, holder, position)
        initOnClickListener(holder.airConditionWindOne!!, holder, position)
        initOnClickListener(holder.airConditionWindTwo!!, holder, position)
        initOnClickListener(holder.airConditionWindThree!!, holder, position)
        initOnClickListener(holder.windDirectionClose!!, holder, position)
        initOnClickListener(holder.allWindDirection!!, holder, position)
        initOnClickListener(holder.upDownWindDirection!!, holder, position)
        initOnClickListener(holder.leftRightWindDirection!!, holder, position)
    }

    /**
     * 根据风速标记切换风速图标
     */
    private fun switchWind(holder: ViewHolder) {
        // The tag is read as text and parsed, so the tag must hold an integer. Speeds 1 to 3 and 4
        // (auto) pick icons, and any other value keeps the current one.
        when (holder.civWindDirection!!.tag.toString().toInt()) {
            1 -> holder.ivWindSpeed!!.setImageResource(R.mipmap.changjing_but_yi_defalut)
            2 -> holder.ivWindSpeed!!.setImageResource(R.mipmap.changjing_but_er_defalut)
            3 -> holder.ivWindSpeed!!.setImageResource(R.mipmap.changjing_but_san_defalut)
            4 -> holder.ivWindSpeed!!.setImageResource(R.mipmap.changjing_but_zidong_defalut)
        }
    }

    /**
     * Called on every bind, so a recycled switch always gets a listener built for its current
     * holder and position, replacing the previous one.
     */
    private fun initOnSwitchListener(view: SwitchButton, holder: ViewHolder, position: Int) {
        // 开关不直接响应用户操作，点击时回调给外部处理
        // position is captured at bind time; the row passed is whatever sits at that index in
        // mDataList when the click happens.
        view.setDisableUserOperationsAndClickListener(DeviceSwitchListener(this, holder, position))
    }

    private fun initOnClickListener(
        view: View,
        holder: ViewHolder,
        position: Int
    ) {
        // setOnClickListener keeps one listener per view, so rebinding replaces the previous row's
        // handler rather than adding another.
        view.setOnClickListener(DeviceClickHandler(this, view, holder, position))
    }


    private fun initOnDeviceSeekBarChangeListener(
        view: SeekBar,
        holder: ViewHolder,
        position: Int
    ) {
        // Forwards seek bar changes through a listener built with this adapter, the holder and the
        // position. Like the click handlers, it replaces the previous one on every bind.
        view.setOnSeekBarChangeListener(DeviceSeekBarListener(this, holder, position))
    }


    /**
     * Inflates one dot per page into contain and returns the inner dot views. The returned list is
     * what DeviceHandler resizes when the page changes. The caller clears contain first, so dots
     * never accumulate.
     */
    private fun getCircleList(contain: LinearLayout, size: Int, id: Int): List<View> {

        val viewList: MutableList<View> = ArrayList()
        var circleView: View
        for (i in 0 until size) {

            // Inflated with no parent, then added to contain at the end of the loop. The wrapper
            // gets its layout params set by hand below.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_view, null)
            circleView = view.findViewById(R.id.vCircle)
            val llCircle = view.findViewById<View>(R.id.llCircle)
            // Sizes are raw pixels, not dp: 15×15 for the wrapper and current dot, and 10×10 for
            // the other dots, each wrapper with a 10-pixel end margin.
            val llParam = LinearLayout.LayoutParams(15, 15)
            llParam.marginEnd = 10
            llCircle.layoutParams = llParam

            // The dot matching the page saved for this device id starts as focused. When no page
            // is saved, all dots start plain until the handler runs.
            if (mOnPageChange!!.containsKey(id) && mOnPageChange!![id] == i) {
                circleView.setBackgroundResource(R.drawable.bg_switch_cricle_focus)
                circleView.layoutParams = LinearLayout.LayoutParams(15, 15)

            } else {
                circleView.setBackgroundResource(R.drawable.bg_switch_circle_natural_night)
                circleView.layoutParams = LinearLayout.LayoutParams(10, 10)
            }

            viewList.add(circleView)
            contain.addView(view)
        }
        return viewList
    }

    /**
     * 显示其他设备
     */
    private fun otherDevices(holder: ViewHolder, position: Int) {

        // Custom device row: groups the device's position beans into ViewPager2 pages by tag, with
        // one dot per page. The selected page is restored from mOnPageChange.
        val data: List<PositionBean>? = mDataList[position].position
        val func_data: List<FunBean>? = mDataList[position].func_data

        // A null or empty position list leaves the pager and dots as the recycled view had them.
        if (data != null && data.size > 0) {
            //根据自定义设备数据 动态设置 水平滑动控件 子项设置页数

            var max = -1
            // The pages run from 0 to the largest tag. For example, tags 0, 0 and 2 give three
            // pages, and page 1 is empty. If every tag is negative, max stays at or below -1 and
            // no pages are made.
            for (aData in data) {
                if (max < aData.tag) {
                    max = aData.tag
                }
            }
            //根据tag标注  加入到ingList中
            var dataTest: MutableList<PositionBean>
            var ingList: MutableList<MutableList<PositionBean>> = ArrayList()

            for (i in 0..max) {
                dataTest = ArrayList()
                for (j in data.indices) {
                    // Only beans of type "left" are placed. Other types are skipped but still
                    // count when max is computed above.
                    if (i == data[j].tag && data[j].type == "left") {
                        // Pairs beans and function names by index j. func_data must be non-null
                        // and at least as long as the position list. The name is written onto the
                        // shared bean itself.
                        data[j].funC = func_data!![j].func_name
                        dataTest.add(data[j])
                    }
                }
                ingList.add(dataTest)
            }
            // Keeps one page on each side built off screen.
            holder.vpCustomizeContent!!.offscreenPageLimit = 1
            holder.llSwitchCircleContent!!.removeAllViews()

            // The device id, not the position, keys both the saved page and the dot focus.
            val id = mDataList[position].id
            //动态添加小圆点
            val circleList = getCircleList(holder.llSwitchCircleContent!!, ingList.size, id)
            //页面切换时更新圆点

            val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                // Saves the page for this device, then sends a message to the handler so the dots
                // of this row are restyled.
                override fun onPageSelected(pos: Int) {
                    mOnPageChange!![id] = pos
                    val message = mHandler!!.obtainMessage()
                    message.what = pos
                    message.obj = circleList
                    mHandler!!.sendMessage(message)
                }
            }
            // The page adapter reports button clicks through a PositionDeviceClickListener built
            // with this adapter and the position.
            val adapter = PositionAdapter(
                mContext,
                mDataList[position],
                ingList,
                PositionDeviceClickListener(this, position)
            )

            // A recycled holder may still have the callback of a previous device registered.
            // Removing it first keeps old callbacks from writing another device's id into
            // mOnPageChange.
            holder.pageChangeCallback?.let { holder.vpCustomizeContent!!.unregisterOnPageChangeCallback(it) }
            holder.vpCustomizeContent!!.adapter = adapter

            holder.vpCustomizeContent!!.registerOnPageChangeCallback(onPageChangeCallback)
            holder.pageChangeCallback = onPageChangeCallback

            // Restores the saved page without animation and refreshes the dots. A saved index at
            // or beyond the page count, for example 3 when only 2 pages now exist, resets the
            // saved page to 0.
            if (mOnPageChange!!.containsKey(id) && ingList.size > mOnPageChange!![id]!!) {
                holder.vpCustomizeContent!!.setCurrentItem(mOnPageChange!![id]!!, false)
                val nextItemMessage = mHandler!!.obtainMessage()
                nextItemMessage.what = mOnPageChange!![id]!!
                nextItemMessage.obj = circleList
                mHandler!!.sendMessage(nextItemMessage)
            } else {
                mOnPageChange!![id] = 0
            }
        }
    }

    /**
     * 调光设备
     */
    private fun dimming(holder: ViewHolder, position: Int) {

        // Dimming row: a numeric func_arg is the brightness. It sets the seek bar, whose max is
        // 100, and the switch is open for any value above 0.
        if (mDataList[position].commonDevice != null) {
            val func_arg = mDataList[position].commonDevice?.func_arg
            // A non-numeric or null func_arg leaves the seek bar and the switch as the recycled
            // view had them.
            if (StringUtil.isNumber(func_arg)) {
                val number = func_arg!!.toInt()
                holder.sbDeviceVolume!!.progress = number
                holder.sbDimmingQuipmentProjector!!.setOpen(number > 0)
            }
        }
        initOnSwitchListener(holder.sbDimmingQuipmentProjector!!, holder, position)
        initOnDeviceSeekBarChangeListener(holder.sbDeviceVolume!!, holder, position)
        // Evaluated after the switch is set, so the slider can only be dragged while the switch is
        // open. For example, "0" gives progress 0, switch off and the slider disabled.
        holder.sbDeviceVolume!!.isEnabled = holder.sbDimmingQuipmentProjector!!.isOpen()
    }

    /**
     * The setters replace any earlier listener. Only one listener of each kind is kept.
     */
    fun setOnDeviceClickListener(onDeviceClickListener: OnDeviceClickListener) {
        mOnDeviceClickListener = onDeviceClickListener
    }

    fun setOnDeviceSwitchListener(onDeviceSwitchListener: OnDeviceSwitchListener) {
        mOnDeviceSwitchListener = onDeviceSwitchListener
    }

    fun setOnDeviceSeekBarChangeListener(onSeekBarChangeListener: OnDeviceSeekBarChangeListener) {
        mOnDeviceSeekBarChangeListener = onSeekBarChangeListener
    }


    /**
     * Null or empty input gives a fresh empty list. Otherwise the caller's list itself is held
     * until the next getItemCount replaces it with a filtered copy.
     */
    fun update(
        devices: MutableList<ConsoleDao>?
    ) {
        mDataList =
            if (devices.isNullOrEmpty()) mutableListOf() else devices!!
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row even though only rows of type 17 read the status.
     */
    fun updateDeskTopMikeStatus(status: String) {
        deskTopStatus=status
        notifyDataSetChanged()
    }

    /**
     * Empties whichever list is held at the moment and forgets every operation time. Saved page
     * indexes in mOnPageChange are kept.
     */
    fun clear() {
        mDataList.clear()
        mDeviceOperationTime.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the list currently bound, which is the filtered copy once getItemCount has run.
     */
    val data: MutableList<ConsoleDao>
        get() = mDataList

    /**
     * Starts a device's 5-second countdown. The payload 1001 makes RecyclerView take the partial
     * bind path, which redraws only the title.
     */
    fun updateDeviceOperationTime(pos: Int, deviceID: Int) {
        mDeviceOperationTime[deviceID] = System.currentTimeMillis()
        notifyItemChanged(pos, 1001)
    }

    /**
     * Pager adapter for one custom device: each page is a list of position beans drawn as
     * absolutely placed buttons. Clicks report the device and the page index.
     */
    class PositionAdapter(
        private val mContext: Context,
        val consoleDao: ConsoleDao,
        var mDataList: List<List<PositionBean>>,
        var mOnDeviceClickListener: OnDeviceClickListener?
    ) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_device_position, parent, false)
            // View type 9 makes the ViewHolder look up only clPositionContent.
            return ViewHolder(itemView, 9)
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }

        /**
         * Rebuilds the page from scratch on each bind. The old buttons are removed before the new
         * ones are added.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val screenWidth = mContext.resources.displayMetrics.widthPixels

            // The available width is the screen width minus 80 dp margin, and it is used to scale
            // every button horizontally.
            var login = screenWidth - StringUtil.dip2px(mContext, 80F)

            holder.clPositionContent!!.removeAllViews()
            for (positionBean: PositionBean in mDataList[position]) {
                val buttonBorder = ButtonBorder(mContext)
                // Every button shares the same id. Clicks are told apart by the tag, which carries
                // the bean's function name.
                buttonBorder.id = R.id.positionBorder
                buttonBorder.tag = positionBean.funC
                // position here is the page index inside the pager, not the row position in the
                // device list.
                buttonBorder.setOnClickListener {
                    mOnDeviceClickListener!!.onDeviceClickChange(holder, it, consoleDao, position)
                }
                holder.clPositionContent!!.addView(buttonBorder)
                // The layout params are set after addView, so they replace the defaults the
                // AbsoluteLayout assigned when the button was added.
                buttonBorder.layoutParams = getLayoutParams(
                    positionBean.width,
                    positionBean.height,
                    positionBean.x,
                    positionBean.y,
                    login
                )
                initButtonAttribute(buttonBorder, positionBean)
            }
        }

        /**
         * Text is always 15 sp in the night text color. Only the background selector follows the
         * theme.
         */
        private fun initButtonAttribute(
            buttonBorder: ButtonBorder,
            bean: PositionBean
        ) {
            buttonBorder.initButtonBorder()
            buttonBorder.setButtonColor(mContext, ContextCompat.getColor(mContext, R.color.colorCommonConsoleScenesText_night))
            buttonBorder.setButtonTextSize(15f)
            buttonBorder.setText(bean.name)
            if (SettingActivity.NIGHT_MODE == 1) {
                buttonBorder.background = mContext.getDrawable(R.drawable.selector_device_btn_night)
            } else {
                buttonBorder.background = mContext.getDrawable(R.drawable.selector_device_btn)
            }
        }

        /**
         * Scales a button from a 406 × 234 design space into the actual area: the given width by
         * 156 dp of height.
         */
        private fun getLayoutParams(
            widthSon: Float,
            heightSon: Float,
            xSon: Float,
            ySon: Float,
            loginWidth: Int
        ): AbsoluteLayout.LayoutParams {
            val height =StringUtil.dip2px(mContext,156f)
            // For example, if the width is 840 px and dip2px(156) gives 468, a bean at x 203, y
            // 117, width 101.5 maps to x 420, y 234 and width 210.
            return AbsoluteLayout.LayoutParams((loginWidth * (widthSon / 406f)).toInt(), (height*(heightSon/234f)).toInt(),(loginWidth*(xSon/406f)).toInt(),(height*(ySon/234f)).toInt())
        }
    }

    /**
     * Holds typed references to the views of one layout. Fields for other layouts stay null, so
     * the binders use !! only on the fields of their own type.
     */
    class ViewHolder(itemView: View, private var mInitViewType: Int) : RecyclerView.ViewHolder(itemView) {

        var tvDeviceTitle: TextView? = null
        var sbDimmingQuipmentProjector: SwitchButton? = null
        var sbDeviceVolume: MySeekBar? = null
        var navProjectorOpen: NavigationTab? = null
        var navProjectorClose: NavigationTab? = null
        var exceptionTips: LinearLayout? = null
        var sbDeviceOneKey: SwitchButton? = null
        var sbDeviceTwoKeyOne: SwitchButton? = null
        var sbDeviceTwoKeyTwo: SwitchButton? = null
        var sbDeviceThreeKeyOne: SwitchButton? = null
        var sbDeviceThreeKeyTwo: SwitchButton? = null
        var sbDeviceThreeKeyThree: SwitchButton? = null
        var tvCurtainEquipmentOpen: TextView? = null
        var tvCurtainEquipmentStop: TextView? = null
        var tvCurtainEquipmentTurnOff: TextView? = null
        var tvProjectionScreenUp: TextView? = null
        var tvProjectionScreenStop: TextView? = null
        var tvProjectionScreenDown: TextView? = null
        var sbAirCondition: SwitchButton? = null
        var civAirLess: ImageView? = null
        var civAirPlus: ImageView? = null
        var civWindDirection: CircularImageView? = null
        var tvTemperatureNumber: TextView? = null
        var ivWindSpeed: ImageView? = null
        var tvWindSpeedText: TextView? = null
        var llSwitchCircleContent: LinearLayout? = null
        var vpCustomizeContent: ViewPager2? = null
        var sbDeviceDetector: TextView? = null
        var tvCurrentPower: TextView? = null
        var tvTodayPower: TextView? = null
        var tvCurMonthPower: TextView? = null
        var clPositionContent: AbsoluteLayout? = null
        var tvOPSConnectStatus: TextView? = null
        var tvOPSOpenStatus: TextView? = null
        var tvOPSOpen: TextView? = null
        var ivStart: ImageView? = null
        var ivPause: ImageView? = null
        var ivStop: ImageView? = null
        var tvStart: TextView? = null
        var tvPause: TextView? = null
        var tvStop: TextView? = null
        var tvTime: TextView? = null
        var tvAirConditionMode: TextView? = null
        var ivAirConditionMode: ImageView? = null
        var tvAirConditionSwitchStatus: TextView? = null
        var airConditionWindAuto: TextView? = null
        var airConditionWindOne: TextView? = null
        var airConditionWindTwo: TextView? = null
        var airConditionWindThree: TextView? = null
        var airConditionSwitch: ImageView? = null
        var windDirectionClose: TextView? = null
        var allWindDirection: TextView? = null
        var upDownWindDirection: TextView? = null
        var leftRightWindDirection: TextView? = null
        var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

        // 放在所有属性声明之后，避免查找到的控件被属性初始值覆盖
        init {
            initView()
        }

        /**
         * The title is looked up for every type. Other lookups depend on the type passed at
         * creation, which must match the layout inflated in getView.
         */
        private fun initView() {
            tvDeviceTitle = itemView.findViewById(R.id.tvDeviceTitle)
            when (mInitViewType) {
                0 -> sbDeviceOneKey = itemView.findViewById(R.id.sbDeviceOneKey)
                1 -> {
                    sbDeviceTwoKeyOne = itemView.findViewById(R.id.sbDeviceTwoKeyOne)
                    sbDeviceTwoKeyTwo = itemView.findViewById(R.id.sbDeviceTwoKeyTwo)
                }
                2 -> {
                    sbDeviceThreeKeyOne = itemView.findViewById(R.id.sbDeviceThreeKeyOne)
                    sbDeviceThreeKeyTwo = itemView.findViewById(R.id.sbDeviceThreeKeyTwo)
                    sbDeviceThreeKeyThree = itemView.findViewById(R.id.sbDeviceThreeKeyThree)
                }

                3 -> {
                    tvCurtainEquipmentOpen = itemView.findViewById(R.id.tvCurtainEquipmentOpen)
                    tvCurtainEquipmentStop = itemView.findViewById(R.id.tvCurtainEquipmentStop)
                    tvCurtainEquipmentTurnOff = itemView.findViewById(R.id.tvCurtainEquipmentTurnOff)
                }

                4 -> {
                    tvProjectionScreenUp = itemView.findViewById(R.id.tvProjectionScreenUp)
                    tvProjectionScreenStop = itemView.findViewById(R.id.tvProjectionScreenStop)
                    tvProjectionScreenDown = itemView.findViewById(R.id.tvProjectionScreenDown)
                }

                // These types share the projector layout, so they find the same two buttons and
                // the tips view.
                5, 12, 13, 15, 16, 17, 18, 19, 20, 21 -> {
                    navProjectorOpen = itemView.findViewById(R.id.navProjectorOpen)
                    navProjectorClose = itemView.findViewById(R.id.navProjectorClose)
                    exceptionTips = itemView.findViewById(R.id.ll_exception_tips)
                }
                6 -> {
                    sbAirCondition = itemView.findViewById(R.id.sbAirConditionProjector)
                    tvTemperatureNumber = itemView.findViewById(R.id.tvTemperatureNumber)
                    ivWindSpeed = itemView.findViewById(R.id.ivWindSpeed)
                    tvWindSpeedText = itemView.findViewById(R.id.tvWindSpeedText)
                    civAirLess = itemView.findViewById(R.id.civAirLess)
                    civAirPlus = itemView.findViewById(R.id.civAirPlus)
                    airConditionSwitch = itemView.findViewById(R.id.airConditionSwitch)
                    ivAirConditionMode = itemView.findViewById(R.id.ivAirConditionMode)
                    tvAirConditionMode = itemView.findViewById(R.id.tvAirConditionMode)
                    tvAirConditionSwitchStatus = itemView.findViewById(R.id.tvAirConditionSwitchStatus)
                    airConditionWindAuto = itemView.findViewById(R.id.airConditionWindAuto)
                    airConditionWindOne = itemView.findViewById(R.id.airConditionWindOne)
                    airConditionWindTwo = itemView.findViewById(R.id.airConditionWindTwo)
                    airConditionWindThree = itemView.findViewById(R.id.airConditionWindThree)
                    windDirectionClose = itemView.findViewById(R.id.windDirectionClose)
                    allWindDirection = itemView.findViewById(R.id.allWindDirection)
                    upDownWindDirection = itemView.findViewById(R.id.upDownWindDirection)
                    leftRightWindDirection = itemView.findViewById(R.id.leftRightWindDirection)

                }

                7 -> {
                    llSwitchCircleContent = itemView.findViewById(R.id.llSwitchCircleContent)
                    vpCustomizeContent = itemView.findViewById(R.id.vpCustomizeContent)
                }
                8 -> {

                    sbDimmingQuipmentProjector = itemView.findViewById(R.id.sbDimmingQuipmentProjector)
                    sbDeviceVolume = itemView.findViewById(R.id.sbDeviceVolume)
                    // Dimming levels run 0 to 100. dimming sets progress from func_arg directly,
                    // with no range check.
                    sbDeviceVolume!!.max = 100
                }

                // Type 9 only occurs for PositionAdapter pages.
                9 -> {
                    clPositionContent = itemView.findViewById(R.id.clPositionContent)
                }
                10 -> {
                    tvCurrentPower = itemView.findViewById(R.id.tvCurrentPower)
                    tvTodayPower = itemView.findViewById(R.id.tvTodayPower)
                    tvCurMonthPower = itemView.findViewById(R.id.tvCurMonthPower)
                    sbDeviceDetector = itemView.findViewById(R.id.sbDeviceDetector)
                }
                11->{
                    tvOPSConnectStatus = itemView.findViewById(R.id.tv_ops_connect_status)
                    tvOPSOpenStatus = itemView.findViewById(R.id.tv_ops_open_status)
                    tvOPSOpen = itemView.findViewById(R.id.tv_ops_open)
                }
                14 -> {
                    ivStart = itemView.findViewById(R.id.ivStart)
                    ivPause = itemView.findViewById(R.id.ivPause)
                    ivStop = itemView.findViewById(R.id.ivStop)
                    tvStart = itemView.findViewById(R.id.tvStart)
                    tvPause = itemView.findViewById(R.id.tvPause)
                    tvStop = itemView.findViewById(R.id.tvStop)
                    tvTime = itemView.findViewById(R.id.tvTime)
                }
            }
        }


    }

    /**
     * Raised for button presses on a device row. The ViewHolder and view show which control was
     * pressed.
     */
    interface OnDeviceClickListener {

        /**
         * 当控件点击时的回调
         *
         */
        fun onDeviceClickChange(
            holder: ViewHolder,
            view: View,
            consoleDao: ConsoleDao,
            pos: Int
        )
    }

    /**
     * Raised when a switch is pressed. initOnSwitchListener blocks the switch from toggling
     * itself, so the receiver decides the new state.
     */
    interface OnDeviceSwitchListener {

        /**
         * 当开关发生变化时的回调
         *
         * @param view
         * @param isOpen
         * @param position
         */
        fun onDeviceSwitchChange(
                holder: ViewHolder,
                view: SwitchButton,
                isOpen: Boolean,
                consoleDao: ConsoleDao,
                position: Int
        )
    }

    /**
     * Raised from dimming seek bars with the chosen progress, 0 to 100.
     */
    interface OnDeviceSeekBarChangeListener {

        /**
         * 当Seekbar点击时的回调
         *
         */
        fun onDeviceSeekBarChange(
            holder: ViewHolder,
            view: SeekBar,
            progress: Int,
            consoleDao: ConsoleDao,
            position: Int
        )
    }

    /**
     * Handler() attaches to the looper of the thread that constructs the adapter, and messages are
     * handled on that thread.
     */
    class DeviceHandler : Handler() {
        private var mCurrentPosition = 0
        /**
         * msg.what is the selected page and msg.obj is the dot list from getCircleList. The dot at
         * that index gets the 15-pixel focused style, and the others get the 10-pixel plain style.
         */
        override fun handleMessage(msg: Message) {
            mCurrentPosition = msg.what
            // The cast relies on every sender putting a list of views in obj, as otherDevices
            // does.
            val list = msg.obj as MutableList<View>
            for (id in list.indices) {
                if (mCurrentPosition == id) {
                    list[id].layoutParams = LinearLayout.LayoutParams(15, 15)
                    list[id].setBackgroundResource(R.drawable.bg_switch_cricle_focus)
                } else {
                    list[id].layoutParams = LinearLayout.LayoutParams(10, 10)
                    list[id].setBackgroundResource(R.drawable.bg_switch_circle_natural_night)
                }
            }
        }
    }
}
