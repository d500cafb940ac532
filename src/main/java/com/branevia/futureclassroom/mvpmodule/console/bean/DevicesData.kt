/*
 * Keeps one shared, observable list of console device entries and attaches side records to them.
 * Insert methods replace every entry of one DeviceType, reorder the whole list into fixed groups
 * and repost it. Update methods add custom-button, wireless, serial and OPS records to lists held
 * in the companion object, then rerun a merge that links each record to the entries with a
 * matching id. All state sits in the companion, so every caller shares it. Observers get changes
 * through postValue, which delivers on the main thread after the call returns.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.RfDeviceBean

class DevicesData {
    /**
     * Each ConsoleDao carries one of these values: insertDevices uses it to replace only its own
     * group, and devicesSequence uses it to place the groups.
     */
    enum class DeviceType {
        WIRELESS_DEVICE,    // 无线设备
        CUSTOMIZE_DEVICE,   // 自定义按钮
        MOBILE_SOCKET,      // 移动插座
        THREE_LIGHT_PANEL   // 三色场景灯
    }

    companion object {
        /**
         * This one list instance is changed in place and posted again, so observers get the same
         * reference every time.
         */
        private val devicesDataLiveData: MutableLiveData<MutableList<ConsoleDao>> = MutableLiveData(mutableListOf()) // 设备总数据
        private var opsDevicesContentData: OpsBean? = null                      // OPS信息
        private val devicesFunBeanDaoList: MutableList<FunBeanDao>              // 自定义按钮信息
        private val devicesRfDeviceBeanList: MutableList<RfDeviceBean>          // 无线设备信息
        private val devicesRecordingHostDataList: MutableList<RecordingHostData>// 串口信息

        init {
            // The LiveData starts with an empty list set synchronously, so every insertDevices
            // call merges into the current value.
            devicesFunBeanDaoList = mutableListOf()
            devicesRfDeviceBeanList = mutableListOf()
            devicesRecordingHostDataList = mutableListOf()
        }

        /**
         * 设置LiveData观察者
         */
        fun observe(owner: LifecycleOwner, observer: Observer<MutableList<ConsoleDao>>) {
            // LiveData gives the observer the current list once the owner is at least started,
            // then each later post, until the owner is destroyed.
            devicesDataLiveData.observe(owner, observer)
        }

        /**
         * 插入无线设备
         */
        fun insertWirelessDevices(devices: MutableList<ConsoleDao>) {
            insertDevices(devices, DeviceType.WIRELESS_DEVICE)
        }

        /**
         * 插入自定义按钮
         */
        fun insertCustomizeDevices(devices: MutableList<ConsoleDao>) {
            insertDevices(devices, DeviceType.CUSTOMIZE_DEVICE)
        }

        /**
         * Mobile-socket entries always end up in the last group of the sorted list, and
         * three-light entries just before them.
         */
        fun insertMobileSocketDevice(devices: MutableList<ConsoleDao>) {
            insertDevices(devices, DeviceType.MOBILE_SOCKET)
        }

        fun insertThreeLightPanelDevice(devices: MutableList<ConsoleDao>) {
            insertDevices(devices, DeviceType.THREE_LIGHT_PANEL)
        }

        /**
         * 更新OPS信息
         */
        fun updateOPSDevice(newData: OpsBean) {
            opsDevicesContentData = newData
            combineDataAndNotify()
        }

        /**
         * 更新控制台自定义按钮相关数据
         */
        fun updateDeviceFunBeanDao(newData: FunBeanDao) {
            // Records are appended without removing earlier ones that have the same id. The merge
            // walks the list in order, so the last record wins: if two records with id 5 are
            // added, the entry with id 5 ends up holding the second.
            devicesFunBeanDaoList.add(newData)
            combineDataAndNotify()
        }

        fun updateDeviceFunBeanDaoList(newData: List<FunBeanDao>) {
            devicesFunBeanDaoList.addAll(newData)
            combineDataAndNotify()
        }

        /**
         * 更新控制台无线设备相关数据
         */
        fun updateDeviceRfDeviceBeanList(newData: MutableList<RfDeviceBean>) {
            // Wireless records are matched by comparing their id with the string form of the
            // entry's id.
            devicesRfDeviceBeanList.addAll(newData)
            combineDataAndNotify()
        }

        /**
         * 更新串口相关数据
         */
        fun updateDeviceRecordingHostData(newData: RecordingHostData) {
            devicesRecordingHostDataList.add(newData)
            combineDataAndNotify()
        }

        /**
         * 清空所有存在
         */
        fun clearAllDevices() {
            // The side lists are cleared first, so a later insert finds nothing to attach until
            // update calls add records again.
            devicesFunBeanDaoList.clear()
            devicesRfDeviceBeanList.clear()
            devicesRecordingHostDataList.clear()
            opsDevicesContentData = null
            // Empties the shared list in place and reposts it.
            devicesDataLiveData.value?.let {
                // Anyone already holding this list sees it empty at once, before the posted value
                // is delivered.
                it.clear()
                devicesDataLiveData.postValue(it)
            }
        }

        /**
         * 先插入，再更新
         */
        private fun insertDevices(devices: MutableList<ConsoleDao>, deviceType: DeviceType) {
            if (deviceType == DeviceType.CUSTOMIZE_DEVICE) {
                // Drops custom-button records whose id is not among the incoming custom entries.
                // For example, with stored ids 1, 2, 3 and incoming ids 2 and 3, only records 2
                // and 3 stay.
                devicesFunBeanDaoList.retainAll { devices.map { info -> info.id }.contains(it.id) }
            }
            when {
                // Uses the incoming devices directly as the first value of the list.
                devicesDataLiveData.value == null -> {
                    combineDataAndNotify(devicesSequence(devices), true) // 首次进入
                }
                else -> {
                    // 同类型设备先移除，再添加并重新排序
                    devicesDataLiveData.value!!.removeIf { it.deviceType == deviceType }
                    // New entries are appended after the remaining ones, so entries keep their
                    // arrival order inside each group.
                    devicesDataLiveData.value!!.addAll(devices)
                    // devicesSequence takes entries out of the list it is given, so its result is
                    // a separate list that must be copied back after clearing.
                    val newList = devicesSequence(devicesDataLiveData.value!!)
                    devicesDataLiveData.value!!.clear()
                    devicesDataLiveData.value!!.addAll(newList)
                    // Forces a post even when no side record matches, so observers always see the
                    // new membership and order.
                    combineDataAndNotify(isMustNotify = true)
                }
            }
        }

        /**
         * Attaches stored side records to matching entries and posts the list when anything was
         * attached or the caller forces it. When devices is passed, it is only read while the
         * LiveData holds no value.
         */
        private fun combineDataAndNotify(
            devices: List<ConsoleDao>? = null,
            isMustNotify: Boolean = false
        ) {
            var notification = isMustNotify
            // With neither a current list nor incoming devices there is nothing to update.
            if (devicesDataLiveData.value == null && devices == null) {
                return
            }
            devicesFunBeanDaoList.forEach { item ->
                val updateData =
                    devicesDataLiveData.value?.filter { it.id == item.id } ?: devices?.filter { it.id == item.id }
                updateData?.run {
                    if (isNotEmpty()) {
                        forEach {
                            it.commonDevice = item
                            notification = true
                        }
                    }
                }
            }
            devicesRfDeviceBeanList.forEach { item ->
                val updateData =
                    devicesDataLiveData.value?.filter { item.id == it.id.toString() } ?: devices?.filter { item.id == it.id.toString() }
                updateData?.run {
                    if (isNotEmpty()) {
                        forEach {
                            it.rfDevice = item
                            notification = true
                        }
                    }
                }
            }
            (devicesDataLiveData.value ?: devices)?.filter { it.type == 9 }?.let {
                if (it.isNotEmpty()) {
                    it[0].opsBean = opsDevicesContentData
                    notification = true
                }
            }
            devicesRecordingHostDataList.forEach { item ->
                val updateData =
                    devicesDataLiveData.value?.filter { it.id == item.id } ?: devices?.filter { it.id == item.id }
                updateData?.run {
                    if (isNotEmpty()) {
                        forEach {
                            it.recordingHostData = item
                            notification = true
                        }
                    }
                }
            }
            // Stores the incoming list as the first value. Otherwise the same instance is posted
            // again, but only when something changed.
            if (devicesDataLiveData.value == null) {
                devicesDataLiveData.postValue(devices as MutableList<ConsoleDao>)
            } else {
                if (notification) {
                    devicesDataLiveData.postValue(devicesDataLiveData.value)
                }
            }
        }

        /**
         * 设备排序
         */
        private fun devicesSequence(devices: MutableList<ConsoleDao>): MutableList<ConsoleDao> {
            // Builds the order as: custom buttons of types 1, 7, 26, 23, 24 and 22 in that order,
            // then all other entries, then three-light panels, then mobile sockets. For example,
            // [socket A, wireless B, custom type 22 C, custom type 1 D] becomes [D, C, B, A].
            val newDevices = mutableListOf<ConsoleDao>()
            // 先添加 自定义按钮 中 开启全部屏幕、关闭全部屏幕 按钮
            val customizeScreen = devices.filter {
                it.deviceType == DeviceType.CUSTOMIZE_DEVICE && it.type == 1
            }
            devices.removeAll(customizeScreen)
            newDevices.addAll(customizeScreen)
            // 添加 自定义按钮 中 设置窗帘位置 按钮
            val customizeWindows = devices.filter {
                it.deviceType == DeviceType.CUSTOMIZE_DEVICE && it.type == 7
            }
            devices.removeAll(customizeWindows)
            newDevices.addAll(customizeWindows)
            // 添加 所有灯光按钮、驱蚊、窗帘全开、窗帘全关按钮
            val customizeAllLight = devices.filter {
                it.deviceType == DeviceType.CUSTOMIZE_DEVICE && it.type == 26
            }
            devices.removeAll(customizeAllLight)
            newDevices.addAll(customizeAllLight)
            // 添加 自定义按钮中的 无线设备按钮
            val customizeRfDevice = devices.filter {
                it.deviceType == DeviceType.CUSTOMIZE_DEVICE && it.type == 23
            }
            devices.removeAll(customizeRfDevice)
            newDevices.addAll(customizeRfDevice) // 全部 RF设备列表 按钮
            // 添加 自定义按钮中的智能串口按钮
            val customizeRecordingHost = devices.filter {
                it.deviceType == DeviceType.CUSTOMIZE_DEVICE && it.type == 24
            }
            devices.removeAll(customizeRecordingHost)
            newDevices.addAll(customizeRecordingHost)// 串口设备控制按钮
            // 录播主机按钮
            val recordingHost = devices.filter {
                it.deviceType == DeviceType.CUSTOMIZE_DEVICE && it.type == 22
            }
            devices.removeAll(recordingHost)
            newDevices.addAll(recordingHost)

            // 中间添加其余设备（三色场景灯、移动插座除外）
            val sequenceItem = devices.filter {
                it.deviceType != DeviceType.THREE_LIGHT_PANEL && it.deviceType != DeviceType.MOBILE_SOCKET
            }
            // These middle entries stay in the input list, which the caller clears afterwards.
            newDevices.addAll(sequenceItem)

            // 添加 三色场景灯按钮
            val threeLightPanel = devices.filter { it.deviceType == DeviceType.THREE_LIGHT_PANEL }
            devices.removeAll(threeLightPanel)
            newDevices.addAll(threeLightPanel)

            // 最后添加移动插座按钮
            val mobileSocket = devices.filter { it.deviceType == DeviceType.MOBILE_SOCKET }
            devices.removeAll(mobileSocket)
            newDevices.addAll(mobileSocket)
            return newDevices
        }
    }
}
