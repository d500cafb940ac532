package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import java.io.Serializable

/**
 * 自定义设备按钮的位置信息：按钮在 406 x 234 设计画布上的坐标与尺寸，tag 为所在页，
 * type 为摆放方式（只摆放 "left"），funC 为按钮对应的功能名（由 func_data 同下标补上）
 */
class PositionBean : Serializable {
    var tag = 0
    var type: String? = null
    var name: String? = null
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f
    var funC: String? = null
}
