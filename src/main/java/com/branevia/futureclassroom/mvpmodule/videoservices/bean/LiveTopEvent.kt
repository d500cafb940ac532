/*
 * Empty marker event that LiveBroadcastAdapter posts on EventBus after a pin toggle succeeds.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.bean

class LiveTopEvent {
}
