// Stand-in for the classroom-control server's login part: accounts, tokens, server info, the
// licence check (always "not authorised"), password changes, classrooms and the login WebSocket
// (7474; 7373 from server 3.6).
package standin

import com.google.gson.JsonObject
import java.util.UUID

object LoginEndpoints {

    /** Default accounts, seeded on every reset. */
    const val TEACHER = "1001"
    const val ADMIN = "admin"
    /** An account whose default password was never changed (is_signin 0). */
    const val NEW_TEACHER = "1002"
    const val PASSWORD = "123456"

    /** Login WebSocket ports: 7474 before server 3.6, 7373 from 3.6 on. */
    val LOGIN_PORTS = listOf(7474, 7373)

    /** Other areas add fields to each classroom of get_classroom_by_user_id from their install()
     * (e.g. the broadcast terminal's IPdevice_id/status, the console's ip): id -> fields. */
    val classroomFields = java.util.concurrent.CopyOnWriteArrayList<(Int) -> JsonObject>()

    fun install(s: StandInServer) {
        classroomFields.clear()
        seed(s)

        // POST: form data[usernum], data[userpassword] -> the token; GET: the logged-in user
        s.http("/api/login/login", "POST") { req ->
            val acc = s.accounts[req.param("usernum") ?: ""]
            if (acc == null || acc.password != req.param("userpassword")) {
                s.fail(400, "账号或密码错误")
            } else {
                val token = UUID.randomUUID().toString().replace("-", "")
                s.tokens[token] = acc.usernum
                s.ok(token)
            }
        }
        s.http("/api/login/login", "GET") { req ->
            val acc = account(s, req) ?: return@http notLoggedIn(s)
            s.ok(JsonObject().apply {
                add("userinfo", userinfo(acc))
                add("manage", com.google.gson.JsonArray())
            })
        }

        // The version string the app cuts after its last "V", dropping the final character.
        s.http("/api/system/sysdata_info") { _ ->
            s.ok(JsonObject().apply {
                addProperty("memory_sum", "16G")
                addProperty("memory_free", "8G")
                addProperty("version", "教育控制服务器(V${s.serverVersion})")
                addProperty("time", (System.currentTimeMillis() / 1000).toInt())
                addProperty("is_simple", false)
            })
        }

        // The licence check: this stand-in never authorises the app.
        s.http("/api/login/getRegisterInfo") { _ ->
            s.ok(JsonObject().apply {
                addProperty("time", "")
                addProperty("last_time", "")
                addProperty("app_number", 0)
                addProperty("select_app_type", 0)
                addProperty("date", 0)
            })
        }

        // Classrooms of a user (the console's list below server 3.5)
        s.http("/api/school/get_classroom_by_user_id") { req ->
            val uid = req.intParam("user_id")
            val acc = s.accounts.values.firstOrNull { it.id == uid } ?: account(s, req)
            s.ok(acc?.classrooms?.map { (id, name) -> classroom(id, name) } ?: emptyList<Any>())
        }

        // First login: form data[password]; the account counts as signed in afterwards
        s.http("/api/login/firstChangePass", "PUT") { req ->
            val acc = account(s, req) ?: return@http notLoggedIn(s)
            val pass = req.param("password")?.takeIf { it.isNotEmpty() } ?: return@http s.fail(400, "密码不能为空")
            acc.password = pass
            acc.isSignin = 1
            s.ok(true, "修改成功")
        }

        // Changing the password: form data[nowPass] (current), data[newPass1] (new) -> true
        s.http("/api/login/changepass", "PUT") { req ->
            val acc = account(s, req) ?: return@http notLoggedIn(s)
            if (req.param("nowPass") != acc.password) return@http s.fail(400, "原密码错误")
            val pass = req.param("newPass1")?.takeIf { it.isNotEmpty() } ?: return@http s.fail(400, "密码不能为空")
            acc.password = pass
            acc.isSignin = 1
            s.ok(true, "修改成功")
        }

        // Login WebSocket: {"race":"userlogin","type":"login","ios_uid","token"} -> {"type":"login"}
        // for a known token, else {"type":"error_login"}; the "itc" heartbeat is not answered.
        for (port in LOGIN_PORTS) {
            s.ws(port, "userlogin:login") { call ->
                val ok = s.tokens.containsKey(call.str("token") ?: "")
                call.reply(JsonObject().apply { addProperty("type", if (ok) "login" else "error_login") })
            }
            s.ws(port, "itc") { }
        }
    }

    /** Pushes {"type": type} to every client of the login sockets: "outlogin" (logged in
     * elsewhere), "logout_pls" (terminal barred), "error_login". Returns how many got it. */
    fun pushLoginStatus(type: String): Int {
        val msg = JsonObject().apply { addProperty("type", type) }
        return LOGIN_PORTS.sumOf { StandInServer.push(it, msg) }
    }

    private fun seed(s: StandInServer) {
        fun add(a: StandInServer.Account) { s.accounts[a.usernum] = a }
        add(StandInServer.Account(TEACHER, PASSWORD, 2, "张老师", listOf("教师"), 1).apply {
            classrooms.add(1 to "101教室"); classrooms.add(2 to "102教室")
        })
        add(StandInServer.Account(ADMIN, PASSWORD, 1, "管理员", listOf("管理员"), 1).apply {
            classrooms.add(1 to "101教室"); classrooms.add(2 to "102教室"); classrooms.add(3 to "报告厅")
        })
        add(StandInServer.Account(NEW_TEACHER, PASSWORD, 3, "李老师", listOf("教师"), 0).apply {
            classrooms.add(2 to "102教室")
        })
    }

    /** The account behind the request's token header (null: not logged in). */
    fun account(s: StandInServer, req: Req): StandInServer.Account? =
        s.tokens[req.token ?: ""]?.let { s.accounts[it] }

    private fun notLoggedIn(s: StandInServer) = s.fail(505, "token失效,请重新登录")

    fun userinfo(acc: StandInServer.Account) = JsonObject().apply {
        addProperty("id", acc.id)
        addProperty("name", acc.name)
        addProperty("usernum", acc.usernum)
        addProperty("avatar_path", acc.avatarPath)
        add("rolename", com.google.gson.JsonArray().apply { acc.rolename.forEach { add(it) } })
        addProperty("is_signin", acc.isSignin)
        addProperty("phone", acc.phone)
        addProperty("email", acc.email)
    }

    fun classroom(id: Int, name: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        classroomFields.forEach { f -> f(id).entrySet().forEach { (k, v) -> add(k, v) } }
    }
}
