package com.branevia.futureclassroom.base

/**
 * All fields are val, so an instance cannot change after construction.
 */
class RegisterInfo(
    val time: String,//最后一条App授权时间
    val last_time: String,//审核中的App授权时间
    val app_number: Int,//授权APP的数量
    val select_app_type: Int,//授权APP的类型： 0 是未授权 ， 1,2 是授权的
    val date: Int
)
