/*
 * Holds the same three mutable fields: integer code, action code and data string.
 */
package com.branevia.futureclassroom.event

class WSControlInfoEvent(var code: Int, var actionCode: String, var data: String)
