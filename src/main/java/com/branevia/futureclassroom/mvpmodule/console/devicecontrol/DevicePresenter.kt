/*
 * Presenter that passes each send call straight to the DeviceModel it creates in init, and
 * forwards skin-change events to the view.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.SkinChangeEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class DevicePresenter(var mView:DeviceContract.IDeviceView): BasePresenter<DeviceContract.IDeviceView,DeviceContract.IDeviceModel>(mView,true){
    init {
        mModel = DeviceModel()

    }

    /**
     * Maps to curtainDevice, so the action code is always rfdevice_control.
     */
    fun sendDevice(action: String) {
        // Relies on mModel being set in init; the !! throws if it is null.
        mModel!!.curtainDevice(action)
    }

    fun sendCustomize(vararg arr: String) {
        mModel!!.sendCustomize(*arr)
    }

    fun sendData(param: JSONObject, actionCode: String) {
        mModel!!.sendData(param, actionCode)
    }

    fun sendAir(id: Int, func: String, funcArg: String, keepArg: String, action: String) {
        mModel!!.sendAir(id, func, funcArg, keepArg, action)
    }

    /**
     * EventBus calls this on the main thread, so the view can update its UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkinChangeEvent(event: SkinChangeEvent) {
        mView.skin(event.skin)
    }
}
