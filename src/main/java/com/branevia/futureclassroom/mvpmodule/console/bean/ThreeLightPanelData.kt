/*
 * Holds a three-switch panel's device record and per-switch values, with every field defaulting to
 * an empty string or zero when omitted.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean

data class ThreeLightPanelData(
    val devEUI: String = "",
    val deviceName: String = "",
    val deviceModel: String ="",
    val switch_1: Int = 0,
    val switch_1_change: Int = 0,
    val switch_2: Int = 0,
    val switch_2_change: Int = 0,
    val switch_3: Int = 0,
    val switch_3_change: Int = 0,
    val messageType: String ="",
    val sn: String = ""
)
