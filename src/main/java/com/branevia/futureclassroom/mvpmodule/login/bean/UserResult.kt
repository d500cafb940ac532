/*
 * Pairs a UserIdInfoDao with a list of Manage records as one result.
 */
package com.branevia.futureclassroom.mvpmodule.login.bean

import com.branevia.futureclassroom.mvpmodule.greendao.Manage
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao

class UserResult(
        var userinfo: UserIdInfoDao,
        var manage: List<Manage>
)
