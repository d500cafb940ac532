/*
 * Deferred action that passes the holder, view, ConsoleDao and position it was built with to the
 * adapter's click listener, and does nothing if that listener is null.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.view.View

import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao

internal class PositionDeviceClickAction(
    private val owner: PositionDeviceClickListener,
    private val holder: DeviceAdapter.ViewHolder,
    private val view: View,
    private val consoleDao: ConsoleDao,
    private val position: Int
) : Function0<Unit> {

    override fun invoke() {
        owner.adapter.mOnDeviceClickListener?.onDeviceClickChange(holder, view, consoleDao,
                position)
    }
}
