/*
 * Describes one resource record with numeric codes for type, transcoding state and status, plus
 * string fields that default to empty; isPersonalTop derives pinned state from personaltop_id.
 */
package com.branevia.futureclassroom.mvpmodule.resource.bean

import android.text.TextUtils

class ResourceBean {
    var id: Int = 0
    var create_id: Int = 0
    var file_type: Int = 0
    var filesize: Long = 0
    var have_password: Boolean = false // 是否加密，true=加密，fasle=非加密
    var personaltop_id: String = ""
    var transform_status: Int = 0//0=未转码  1=转码中  2=转码成功  3=转码失败

    var status: Int = 0 //资源状态，1=有效，2=无效，3=权限不足
    var short: Int = 0 //1=教学宝
    var name: String = ""
    var postfix: String = ""
    var path: String = ""
    var picture: String = ""
    var profile: String = ""
    var create_time: String = ""
    var comment: String = ""
    var u_name: String = ""
    var u_avatar_path: String = ""
     var category: String = ""
     var password: String = ""

    /**
     * True only when personaltop_id is neither empty nor "0"; for example "" and "0" give false,
     * and "15" gives true.
     */
    fun isPersonalTop(): Boolean {
        return !TextUtils.isEmpty(personaltop_id) && personaltop_id != "0"
    }
}
