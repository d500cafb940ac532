/*
 * View click listener that does not notify the adapter directly but passes a DeviceClickAction to
 * OperationPromptHelper.check.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.view.View

import com.branevia.futureclassroom.utils.OperationPromptHelper

internal class DeviceClickHandler(
    val adapter: DeviceAdapter,
    val view: View,
    val holder: DeviceAdapter.ViewHolder,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Uses the view stored at construction for the context, not the clicked v.
        OperationPromptHelper.check(view.context, DeviceClickAction(this))
    }
}
