/*
 * Holds a mutable integer code, an action code string and a data string.
 */
package com.branevia.futureclassroom.event

class WSEventOps(var code: Int, var actionCode: String, var data: String)
