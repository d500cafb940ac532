/*
 * Holds one device's type, status and online flag and maps them to a label and drawable, while the
 * companion object keeps a shared device list and a per-type number map. updateDevices replaces
 * the whole list, and getDeviceTypeCountByType counts from it, so counts reflect the last update.
 * Equality and hashing use only device_id, so removeDevice drops the first entry whose device_id
 * matches.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean

import com.branevia.futureclassroom.R

data class LuMiDevice(val device_id: String, val type: Int, val status: String, val online: String) {

    fun isOnline() = "1" == online

    /**
     * Types 1, 2 and 3 each read status "0" as one state and any other value as the other state,
     * and other types give an empty string.
     */
    fun getStatusDescription() =
        when (type) {
            1 -> if (status == "0") "已关闭" else "已打开"
            2 -> if (status == "0") "无人" else "有人"
            3 -> if (status == "0") "正常" else "报警"
            else -> ""
        }

    /**
     * Unknown types give 0 in place of a drawable id.
     */
    fun getStatusIcon() =
        when (type) {
            1 -> if (status == "0") R.drawable.ic_yanwu else R.drawable.ic_open
            2 -> if (status == "0") R.drawable.ic_wendu else R.drawable.ic_youren
            3 -> if (status == "0") R.drawable.ic_anwu_defalut else R.drawable.ic_yanwu_alarm
            else -> 0
        }

    companion object {
        private val tempTypeCount: HashMap<Int, Int> by lazy { hashMapOf<Int, Int>() }
        fun getDeviceTypeCountByType(type: Int) = luMiDevices.filter { it.type == type }.size
        fun getTypeNumber(type: Int): Int? = tempTypeCount[type]
        fun saveTypeNumber(type: Int, number: Int) = tempTypeCount.set(type, number)
        fun resetTypeNumber() = tempTypeCount.clear()

        val luMiDevices: MutableList<LuMiDevice> by lazy { mutableListOf<LuMiDevice>() }
        fun updateDevices(devices: List<LuMiDevice>) {
            luMiDevices.clear()
            luMiDevices.addAll(devices)
        }

        fun removeDevice(device: LuMiDevice) {
            luMiDevices.remove(device)
        }

        fun removeAll() = luMiDevices.clear()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LuMiDevice

        if (device_id != other.device_id) return false

        return true
    }

    override fun hashCode(): Int {
        return device_id.hashCode()
    }
}
