/*
 * Holds one filter option: an id, a display name and a mutable selected flag.
 */
package com.branevia.futureclassroom.mvpmodule.resource.bean

class FilterTypeBean(var id: Int = 0, var name: String = "", var hasSelect:Boolean = false)
