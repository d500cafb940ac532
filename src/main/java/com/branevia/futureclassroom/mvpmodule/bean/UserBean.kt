/*
 * HttpResponse subtype whose data holds a list of UserIdInfoDao entries plus one userinfo entry,
 * matching the nested sample in the doc comment.
 */
package com.branevia.futureclassroom.mvpmodule.bean

import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao
import com.branevia.futureclassroom.net.retrofit.rxjava.HttpResponse

class UserBean : HttpResponse() {


    /**
     * errno : 0
     * errmsg :
     * data : {"data":[{"NAME":"学生1","USER_ID":"smusr1","SEX":"男","ICCARD":"","PwdNeedRest":false},
     * {"NAME":"学生2","USER_ID":"smusr2","SEX":"女","ICCARD":"","PwdNeedRest":false}],
     * "userinfo":{"NAME":"管理员","USER_ID":"admin","SEX":"男","ICCARD":"","PwdNeedRest":false}}
     */

    var data: UserDataBean? = null

    /**
     * Inner payload; both fields stay null until set.
     */
    class UserDataBean {
        var data: List<UserIdInfoDao>? = null
        var userinfo: UserIdInfoDao? = null
    }
}
