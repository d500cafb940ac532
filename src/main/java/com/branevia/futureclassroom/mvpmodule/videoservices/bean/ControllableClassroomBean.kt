package com.branevia.futureclassroom.mvpmodule.videoservices.bean

/**
 * 可控教室（get_classroom_by_user_id）：回复的 data 为 Data 列表
 */
class ControllableClassroomBean {
    /**
     * 一间可控教室
     */
    class Data(
        val id: Int = 0,
        val name: String? = null
    )
}
