/*
 * Carries a desktop microphone's connection status as a mutable string field.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean

data class DeskTopMikeStatus(var connect_status: String)
