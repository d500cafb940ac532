// Stand-in for the classroom-control server's endpoints of the Mine tab: the panel QR codes the
// app scans (POST appqrcode: uuid + mac), the user's own code (GET appqrcode) and the account name
// (change_user_message). Changing the password (changepass) is in LoginEndpoints.
package standin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object MineEndpoints {

    /** The code each panel shows now: panel mac -> uuid (a panel makes a new uuid for each code). */
    val panelCodes = ConcurrentHashMap<String, String>()

    /** Panels unlocked by a scan: (mac, usernum), oldest first. */
    val unlocked: MutableList<Pair<String, String>> = CopyOnWriteArrayList()

    /** The users' own codes handed out by GET appqrcode: uuid -> usernum. */
    val userCodes = ConcurrentHashMap<String, String>()

    fun install(s: StandInServer) {
        panelCodes.clear(); unlocked.clear(); userCodes.clear()
        // The panels are the classrooms' console devices (installed before this area)
        ConsoleEndpoints.rooms.values.forEach { newPanelCode(it.mac) }

        // The panel's code scanned by the app: query uuid, mac -> a list of strings (the mac)
        s.http("/api/educontrol/appqrcode", "POST") { req ->
            val acc = LoginEndpoints.account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val uuid = req.param("uuid")
            val mac = req.param("mac")
            if (uuid.isNullOrEmpty() || mac.isNullOrEmpty()) return@http s.fail(400, "参数错误")
            val current = panelCodes[mac] ?: return@http s.fail(400, "设备不存在")
            if (current != uuid) return@http s.fail(400, "二维码已失效，请刷新后重新扫描")
            unlocked.add(mac to acc.usernum)
            newPanelCode(mac) // a code works once
            s.ok(listOf(mac), "识别成功")
        }

        // The user's own code: a fresh content string for each request
        s.http("/api/educontrol/appqrcode", "GET") { req ->
            val acc = LoginEndpoints.account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val uuid = UUID.randomUUID().toString().replace("-", "")
            userCodes[uuid] = acc.usernum
            s.ok("http://${s.host}/appqrcode?uuid=$uuid&usernum=${acc.usernum}")
        }

        // The account name: form data[name] (autograph, avatar_path, sex may come empty) -> true
        s.http("/api/login/change_user_message", "PUT") { req ->
            val acc = LoginEndpoints.account(s, req) ?: return@http s.fail(505, "token失效,请重新登录")
            val name = req.param("name")?.trim()
            if (name.isNullOrEmpty()) return@http s.fail(400, "账户名称不能为空")
            acc.name = name
            req.param("avatar_path")?.takeIf { it.isNotEmpty() }?.let { acc.avatarPath = it }
            s.ok(true, "修改成功")
        }
    }

    /** Makes the panel show a new code; returns the content of its QR code. */
    fun newPanelCode(mac: String): String {
        val uuid = UUID.randomUUID().toString().replace("-", "")
        panelCodes[mac] = uuid
        return panelCodeContent(mac)
    }

    /** The content of the QR code the panel shows now. */
    fun panelCodeContent(mac: String): String =
        "http://${StandInServer.host}/panel/unlock?uuid=${panelCodes[mac]}&mac=$mac"
}
