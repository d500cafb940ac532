/*
 * Passes login requests to LoginHelper with the callback given at construction. After login it
 * keeps short most-recent-first histories of server IPs and "account#password" entries in SPCache,
 * plus the current IP, account and password.
 */
package com.branevia.futureclassroom.mvpmodule.login

import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.net.retrofit.LoginHelper

class LoginModel(private var listenerLoginCallBack: LoginCallBack) : LoginContract.Model {

    override fun httpLogin(account: String, pwd: String) {
        LoginHelper.login(account, pwd, listenerLoginCallBack)
    }

    override fun saveLoginInfo(ip: String, account: String, pwd: String) {
        val listIp = SPCache.getInstance().getList("loginListIp")//缓存IP列表
        val listAccount = SPCache.getInstance().getList("loginListAccount")//账号列表

        // The list is rebuilt only when it holds at most 4 entries; a longer one is left as it is.
        // For example, [a,b,c] plus d becomes [d,a,b,c], then [d,a,b] once the fourth is dropped,
        // while [a,b,c] plus b becomes [b,a,c].
        if (listIp.size <= 4) {
            val list = listIp.filter { it != ip }
            listIp.clear()//先清空列表

            listIp.add(0, ip)

            if (list.isNotEmpty()) {
                listIp.addAll(list)
            }
            if (listIp.size == 4) {
                listIp.remove(listIp.last())//移除最后一条记录
            }

            SPCache.getInstance().putList("loginListIp", listIp)
        }

        if (listAccount.size <= 4) {
            // Entries compare only the part before the first '#', so a new password for the same
            // account replaces the old entry.
            val list = listAccount.filter { it.substring(0, it.indexOf("#")) != account }
            listAccount.clear()//先清空列表

            listAccount.add(0, "$account#$pwd")

            if (list.isNotEmpty()) {
                listAccount.addAll(list)
            }
            if (listAccount.size == 4) {
                listAccount.remove(listAccount.last())//移除最后一条记录
            }
            SPCache.getInstance().putList("loginListAccount", listAccount)
        }

        // These current values are written even when both history lists were skipped.
        SPCache.getInstance().putString("connectServerIp", ip)
        SPCache.getInstance().putString("loginAccount", account)
        SPCache.getInstance().putString("loginPassword", pwd)
    }
}
