/*
 * Carries only an action code string, with no numeric code or data.
 */
package com.branevia.futureclassroom.event

class WSControlStatusEvent(var actionCode: String)
