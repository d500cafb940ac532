/*
 * Deferred click callback that forwards the handler's holder, view and position, plus the adapter
 * item at that position, to the adapter's click listener.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

internal class DeviceClickAction(private val handler: DeviceClickHandler) : Function0<Unit> {

    override fun invoke() {
        if (handler.adapter.mOnDeviceClickListener != null) {
            // The item is read from mDataList when the action runs, not when the handler was
            // built.
            handler.adapter.mOnDeviceClickListener?.onDeviceClickChange(handler.holder, handler.view, handler.adapter.mDataList[handler.position],
                    handler.position)
        }
    }
}
