/*
 * Switch click listener that wraps each click, with its switch and isOpen, in a
 * DeviceSwitchChangeAction and passes it to OperationPromptHelper.check with the switch's context.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.widget.SwitchButton

class DeviceSwitchListener(
    val adapter: DeviceAdapter,
    val holder: DeviceAdapter.ViewHolder, val position: Int
)
    : SwitchButton.OnClickListener {
    override fun onClick(view: SwitchButton?, isOpen: Boolean) {
        OperationPromptHelper.check(view!!.context, DeviceSwitchChangeAction(this, view, isOpen))
    }


}
