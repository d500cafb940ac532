/*
 * Mutable holder for one device entry; a freshly built bean starts with an rfDevice list of three
 * zeros and a default FunBean.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

class DeviceBean {
    var id: String = ""
    var name: String = ""
    var type: Int = 5
    var desc: MutableList<String>? = null
    var position: List<PositionBean>? = null
    var func_data: List<FunBean>? = null
    var deviceItemTab: String = ""
    var rfDevice: List<Int>? = mutableListOf(0, 0, 0)
    var lightAndAirDevice: FunBean? = FunBean()
    var devceType: Int = 0
}
