/*
 * Holds a code, an action code and data, plus a separate rawData string.
 */
package com.branevia.futureclassroom.event

class WSDeviceCommonEvent(var code: Int, var actionCode: String, var data: String, var rawData: String)
