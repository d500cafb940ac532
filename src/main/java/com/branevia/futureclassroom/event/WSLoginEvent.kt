/*
 * Pairs a mutable integer code with a data string, without any action code.
 */
package com.branevia.futureclassroom.event

class WSLoginEvent(var code: Int, var data: String)
