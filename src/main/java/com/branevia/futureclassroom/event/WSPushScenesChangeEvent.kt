/*
 * Holds a mutable integer code, an action code string and a data string together.
 */
package com.branevia.futureclassroom.event

class WSPushScenesChangeEvent(var code: Int, var actionCode: String, var data: String)
