/*
 * Pairs a mutable integer code with a data string, without any action code.
 */
package com.branevia.futureclassroom.event

class WSDiyDevEvent(var code: Int, var data: String)
