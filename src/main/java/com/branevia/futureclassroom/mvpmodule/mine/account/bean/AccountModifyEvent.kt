/*
 * Carries a new account name, and name stays null until the sender sets it.
 */
package com.branevia.futureclassroom.mvpmodule.mine.account.bean

/**
 * 账户名称修改成功后发出的事件，name 为新的账户名称。
 */
class AccountModifyEvent {
    var name: String? = null
}
