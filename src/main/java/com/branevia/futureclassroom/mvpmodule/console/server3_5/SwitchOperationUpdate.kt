/*
 * Zero-argument action that records the device's operation time, then sends the switch view's
 * selected state to the presenter, tagged ops_pc_switch.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.view.View
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import org.json.JSONObject

internal class SwitchOperationUpdate(private val outer: DeviceClickChangeListener, private val pos: Int, private val consoleDao: ConsoleDao, private val view: View): () -> Unit {
    override fun invoke() {
        // The adapter and the presenter must both be non-null here, or invoke throws.
        outer.fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
        val json = JSONObject()
        // 1 when the switch view is selected, 0 otherwise
        json.put("operation", (if (!view.isSelected) 0 else 1))
        outer.fragment.mPresenter!!.sendData(json, "ops_pc_switch")
    }

}
