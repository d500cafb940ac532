/*
 * Serializable function entry whose func and func_arg start non-empty.
 */
package com.branevia.futureclassroom.mvpmodule.console.devicecontrol

import java.io.Serializable

class FunBean : Serializable {
    var id = 0
    var func = "func_0"
    var func_arg = "0"
    var func_name = ""
    var keep_arg = ""

    /**
     * Lists id, func, func_arg and func_name inside braces; keep_arg is left out.
     */
    override fun toString(): String {
        return "{" +
                "id=" + id +
                ", func = " + func +
                ", func_arg = " + func_arg +
                ", func_name =" + func_name +
                '}'.toString()
    }
}
