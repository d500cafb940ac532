/*
 * Keeps the endpoints whose endpointID is among the current classroom's broadcast ids, and returns
 * an empty list when there is no current classroom or no list.
 */
@file:JvmName("RoomTerminals")

package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5

import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse

/**
 * 广播服务器终端列表中属于当前教室的终端（教室的 broadcast 为其广播终端id）
 */
fun roomTerminals(all: List<BroadcastWSResponse.EndPointsArray>?): List<BroadcastWSResponse.EndPointsArray> {
    val ids = GlobalData.currentClassroom?.broadcast ?: return emptyList()
    return all?.filter { ids.contains(it.endpointID) } ?: emptyList()
}
