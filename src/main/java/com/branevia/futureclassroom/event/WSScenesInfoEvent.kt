/*
 * Holds an integer code, an action code and a data string, all mutable.
 */
package com.branevia.futureclassroom.event

class WSScenesInfoEvent(var code: Int, var actionCode: String, var data: String)
