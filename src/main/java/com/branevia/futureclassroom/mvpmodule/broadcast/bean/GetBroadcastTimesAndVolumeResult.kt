/*
 * Describes a broadcast's playback state: play count, plays done, title, volume and task ids, with
 * every number starting at zero.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

class GetBroadcastTimesAndVolumeResult {

    /**
     * 播放次数
     */
    var times: Int = 0
    /**
     * 已播放的次数
     */
    var currentTimes: Int = 0
    /**
     * 广播的名字
     */
    var playTitle: String? = null
    /**
     * 音量
     */
    var volume: Int = 0
    /**
     * 全校广播任务id
     */
    var globalTask: Int = 0
    /**
     * Defaults to zero like the other counters.
     */
    var createId: Int = 0
}
