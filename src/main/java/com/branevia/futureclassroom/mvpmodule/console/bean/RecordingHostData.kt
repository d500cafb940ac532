package com.branevia.futureclassroom.mvpmodule.console.bean

data class RecordingHostData(var id: Int, var status: String, var times: Int) {

    /**
     * Matching is exact and case-sensitive; any other status makes all three checks false.
     */
    fun isStart(): Boolean = status == "start"

    fun isPause(): Boolean = status == "pause"

    fun isStop(): Boolean = status == "stop"

}
