/*
 * Deferred seek-bar callback that passes the bar's progress at run time, with the holder, item and
 * position, to the adapter's seek-bar listener.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.widget.SeekBar

internal class DeviceSeekBarChangeAction(private val owner: DeviceSeekBarListener, private val seekBar: SeekBar) : Function0<Unit> {

    override fun invoke() {
        if (owner.adapter.mOnDeviceSeekBarChangeListener != null)
            owner.adapter.mOnDeviceSeekBarChangeListener?.onDeviceSeekBarChange(owner.holder, seekBar, seekBar.progress, owner.adapter.mDataList[owner.position],
                    owner.position)
    }
}
