/*
 * Action that makes the air-conditioner seek bar, its switch status text and both OPS status texts
 * visible; views that are null in the holder are skipped.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.view.View

internal class DeviceTitleVisibility(private val holder: DeviceAdapter.ViewHolder) : Function0<Unit> {

    override fun invoke() {
        holder.sbAirCondition?.visibility = View.VISIBLE
        holder.tvAirConditionSwitchStatus?.visibility = View.VISIBLE
        holder.tvOPSOpenStatus?.visibility = View.VISIBLE
        holder.tvOPSConnectStatus?.visibility = View.VISIBLE
    }
}
