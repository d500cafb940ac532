/*
 * Request body for a voice announcement task; all five fields must be supplied at construction.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

class CreateVoiceAnnouncementTaskBody(
    var id: IntArray,
    var volume: Int,
    var play_mode: String,
    var task_name: String,
    var terminal_id: IntArray
) {

}
