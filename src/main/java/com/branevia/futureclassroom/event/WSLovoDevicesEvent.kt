/*
 * Holds an integer code and a data string, both mutable, with no action code.
 */
package com.branevia.futureclassroom.event

class WSLovoDevicesEvent(var code: Int, var data: String)
