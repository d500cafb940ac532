/*
 * Holds a device id, which defaults to empty, and an optional list of float state values.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

class RfDeviceBean {
    var id: String = ""
    var state: List<Float>? = null
}
