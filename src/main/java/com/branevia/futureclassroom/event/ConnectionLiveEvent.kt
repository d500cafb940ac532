/*
 * Holds a connection status code and an active-close flag, both mutable.
 */
package com.branevia.futureclassroom.event

class ConnectionLiveEvent(var mStatus: Int, var mIsActiveClose: Boolean)
