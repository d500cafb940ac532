/*
 * Event object holding an optional Int resource id, which is null by default.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.bean

class VideoTopEvent(val msgResourceID: Int? = null)
