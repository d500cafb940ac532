/*
 * One console scene: id is matched by setSelect, name and strIcon are displayed, and hasSelect
 * marks the highlight.
 */
package com.branevia.futureclassroom.mvpmodule.console

import java.io.Serializable

data class ConsoleScenesBean(
        var id :String? = "",
        var name : String? = "",
        var info : String? = "",
        var icon : Int = 0,
        var iconcolor : String?= "",

        var strIcon : String? = "",
        var hasSelect: Boolean = false
) : Serializable
