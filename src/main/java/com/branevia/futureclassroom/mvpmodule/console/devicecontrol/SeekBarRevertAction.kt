/*
 * Restores the bar's progress to MySeekBar.beforeChangeProgress; the cast throws if the bar is not
 * a MySeekBar.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import android.widget.SeekBar

import com.branevia.futureclassroom.widget.MySeekBar

internal class SeekBarRevertAction(private val seekBar: SeekBar) : Function0<Unit> {

    override fun invoke() {
        seekBar.setProgress((seekBar as MySeekBar).beforeChangeProgress)
    }
}
