/*
 * Recording host state whose flags compare status exactly, so any other status leaves all three
 * false.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean

data class RecordingHostData(var id: Int, var status: String, var times: Int) {

    val isStart: Boolean get() = status == "start"

    val isPause: Boolean get() = status == "pause"

    val isStop: Boolean get() = status == "stop"

}
