/*
 * Adapter click listener that does not act at once but wraps each click in a
 * PositionDeviceClickAction and passes it to OperationPromptHelper.check with the clicked view's
 * context.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.view.View

import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.utils.OperationPromptHelper

class PositionDeviceClickListener(val adapter: DeviceAdapter, val position: Int) :
    DeviceAdapter.OnDeviceClickListener {
    override fun onDeviceClickChange(
        holder: DeviceAdapter.ViewHolder,
        view: View,
        consoleDao: ConsoleDao,
        pos: Int
    ) {
        // Reports the adapter position this listener was created for, not pos
        OperationPromptHelper.check(view.context, PositionDeviceClickAction(this,
                holder, view, consoleDao, position))
    }
}
