/*
 * Deferred switch callback that reports to the adapter's switch listener.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import com.branevia.futureclassroom.widget.SwitchButton

internal class DeviceSwitchChangeAction(private val owner: DeviceSwitchListener, private val view: SwitchButton, private val isOpen: Boolean) : Function0<Unit> {

    override fun invoke() {
        if (owner.adapter.mOnDeviceSwitchListener != null)
                // Forwards the inverse of the isOpen the switch reported, so isOpen true arrives
                // as false.
                owner.adapter.mOnDeviceSwitchListener?.onDeviceSwitchChange(owner.holder, view, !isOpen, owner.adapter.mDataList[owner.position],
                        owner.position)
    }
}
