/*
 * Reacts only when the user lets go of the bar. Progress changes and touch start are ignored, and
 * on release a change action and a revert action are passed to OperationPromptHelper.check.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.widget.SeekBar

import com.branevia.futureclassroom.utils.OperationPromptHelper

class DeviceSeekBarListener(
    val adapter: DeviceAdapter,
    val holder: DeviceAdapter.ViewHolder, val position: Int
)
    : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        OperationPromptHelper.check(seekBar!!.context,
                DeviceSeekBarChangeAction(this, seekBar),
                SeekBarRevertAction(seekBar))
    }
}
