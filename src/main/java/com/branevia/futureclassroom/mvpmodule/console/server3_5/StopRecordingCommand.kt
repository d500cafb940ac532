/*
 * Zero-argument action that records the operation time for the device at pos in the adapter, then
 * tells the presenter to stop the recording host.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao

internal class StopRecordingCommand(private val outer: DeviceClickChangeListener, private val pos: Int, private val consoleDao: ConsoleDao): () -> Unit {
    override fun invoke() {
        outer.fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
        outer.fragment.mPresenter!!.controlRecordingHost("stop")
    }

}
