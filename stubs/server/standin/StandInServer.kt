// Stand-in for the school's classroom-control server (HTTP API on port 80 and its WebSocket
// ports): a plain in-memory server for tests and the README's start command, never the real one.
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.channels.FileLock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The stand-in server. Use:
 *
 *     StandInServer.start()            // once per JVM is enough; later calls do nothing
 *     StandInServer.reset()            // before each test: default settings, empty logs, area state
 *     StandInServer.serverVersion = "3.4"   // what sysdata_info reports (default 3.6)
 *     val ip = StandInServer.host      // the IP to type on the login screen (127.0.0.1)
 *
 * Areas install their handlers in their `XxxEndpoints.install(s)`:
 *
 *     s.http("/api/video/video_list") { req -> ok(listOf(...)) }        // any method
 *     s.http("/api/login/login", "POST") { req -> ok("token") }
 *     s.ws(7578, "get_scenes_info") { call -> call.reply(envelope("get_scenes_info", data)) }
 *     s.onReset { myState.clear() }
 *
 * HTTP: paths match exactly (a leading "/" is added, a trailing one dropped); `req.param("x")`
 * finds x wherever the app's UnifiedParametersInterceptor put it (query `data` JSON, form
 * `data[x]`, JSON body `data`, plain query/form/multipart field). Unhandled paths answer 404 and are
 * logged in `unhandled`. Every request is logged in `requests`.
 *
 * WebSocket: a text message's key is its `actioncode`; without one `race:type` (login socket:
 * "userlogin:login", "livechat:login"); without race its `type`; otherwise the raw text ("itc").
 * Every message is logged in `received`. `push(port, text)` sends to every client on the port.
 *
 * Robolectric may load this class in more than one sandbox class loader per JVM: the sockets
 * belong to the loader that last called start(); a start() from another loader stops the
 * earlier loader's sockets and binds them again.
 *
 * Host: 127.0.0.1. Only when another JVM on this machine already holds it (developers running
 * tests side by side) the next free 127.0.0.N is taken; `host` tells which.
 */
object StandInServer {

    const val DEFAULT_VERSION = "3.6"
    const val HTTP_PORT = 80

    // ---------------------------------------------------------------- settings (reset() restores)

    /** Server version that /api/system/sysdata_info reports: "3.5" and up skip the classroom step. */
    @Volatile var serverVersion: String = DEFAULT_VERSION

    /** Accounts that may log in, by account number (usernum). */
    val accounts = ConcurrentHashMap<String, Account>()

    class Account(
        val usernum: String,
        @Volatile var password: String,
        val id: Int,
        @Volatile var name: String,
        /** Role names ("教师", "管理员" ...): MainActivity picks the password rules from them. */
        @Volatile var rolename: List<String> = listOf("教师"),
        /** 0: default password still in use (the app asks for a new one), 1: changed. */
        @Volatile var isSignin: Int = 1,
        @Volatile var avatarPath: String = "",
        @Volatile var phone: String = "",
        @Volatile var email: String = "",
        /** Classrooms (id, name) get_classroom_by_user_id answers for this user. */
        val classrooms: MutableList<Pair<Int, String>> = CopyOnWriteArrayList(),
    )

    /** Tokens handed out by login: token -> usernum. */
    val tokens = ConcurrentHashMap<String, String>()

    // ---------------------------------------------------------------- logs

    class Logged(val method: String, val path: String, val params: Map<String, String>, val body: String, val headers: Map<String, String>)
    class WsLogged(val port: Int, val key: String, val text: String)

    val requests: MutableList<Logged> = CopyOnWriteArrayList()
    val unhandled: MutableList<String> = CopyOnWriteArrayList()
    val received: MutableList<WsLogged> = CopyOnWriteArrayList()

    /** Requests (method, path) logged so far for a path. */
    fun requestsTo(path: String, method: String? = null): List<Logged> =
        requests.filter { it.path == normPath(path) && (method == null || it.method.equals(method, true)) }

    fun receivedOn(port: Int, key: String? = null): List<WsLogged> =
        received.filter { it.port == port && (key == null || it.key == key) }

    // ---------------------------------------------------------------- registration

    private class Route(val method: String?, val handler: (Req) -> Resp)

    private val routes = ConcurrentHashMap<String, CopyOnWriteArrayList<Route>>()
    private val wsHandlers = ConcurrentHashMap<Int, ConcurrentHashMap<String, (WsCall) -> Unit>>()
    private val wsDefaults = ConcurrentHashMap<Int, (WsCall) -> Unit>()
    private val wsOpenHandlers = ConcurrentHashMap<Int, (WsConn) -> Unit>()
    private val resetHooks = CopyOnWriteArrayList<() -> Unit>()

    /** HTTP handler for a path; method null = any method. A later registration for the same path
     * and method replaces the earlier one (a test may override an endpoint). */
    fun http(path: String, method: String? = null, handler: (Req) -> Resp) {
        val list = routes.getOrPut(normPath(path)) { CopyOnWriteArrayList() }
        list.removeIf { it.method.equals(method, true) || (it.method == null && method == null) }
        list.add(0, Route(method?.uppercase(), handler))
    }

    /** WebSocket handler on a port for one message key (see the class comment). */
    fun ws(port: Int, key: String, handler: (WsCall) -> Unit) {
        wsHandlers.getOrPut(port) { ConcurrentHashMap() }[key] = handler
    }

    /** WebSocket handler for messages on a port that no key handler takes. */
    fun wsDefault(port: Int, handler: (WsCall) -> Unit) { wsDefaults[port] = handler }

    /** Called when a client opens a connection on the port. */
    fun wsOnOpen(port: Int, handler: (WsConn) -> Unit) { wsOpenHandlers[port] = handler }

    /** Run by reset(): clear an area's in-memory state. */
    fun onReset(hook: () -> Unit) { resetHooks.add(hook) }

    // ---------------------------------------------------------------- pushes

    /** Clients open on a port, oldest first. */
    fun conns(port: Int): List<WsConn> =
        (servers[port]?.connections ?: emptyList()).filter { it.isOpen }.map { WsConn(port, it) }

    /** Send text to every open client on a port; returns how many got it. */
    fun push(port: Int, text: String): Int {
        val cs = conns(port)
        cs.forEach { it.send(text) }
        return cs.size
    }

    fun push(port: Int, json: JsonElement): Int = push(port, json.toString())

    /** Waits until some client is open on the port. */
    fun awaitConn(port: Int, timeoutMs: Long = 10_000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (conns(port).isNotEmpty()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits until a message with this key has arrived on the port (counting from the last reset). */
    fun awaitReceived(port: Int, key: String, timeoutMs: Long = 10_000): WsLogged? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            receivedOn(port, key).lastOrNull()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Closes every client connection (all ports, or one). */
    fun dropClients(port: Int? = null) {
        servers.filterKeys { port == null || it == port }.values.forEach { s ->
            s.connections.forEach { runCatching { it.close(1001, "stand-in reset") } }
        }
    }

    // ---------------------------------------------------------------- lifecycle


    /** Every WebSocket port the app opens: login (7474, 7373 from 3.6, which is also the live
     * chat's), console 7578, IP broadcast 51330 (8800 for an "88" broadcast server). */
    val WS_PORTS = listOf(7474, 7373, 7578, 51330, 8800)

    @Volatile var host: String = "127.0.0.1"
        private set

    private var http: HttpServer? = null
    private val servers = ConcurrentHashMap<Int, Server>()
    @Volatile private var started = false
    private val installed = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Binds the HTTP port and every WebSocket port and installs all areas; once per JVM. */
    @Synchronized
    fun start() {
        if (started) return
        if (installed.compareAndSet(false, true)) installAll()
        val props = System.getProperties()
        synchronized(props) {
            // another class loader's instance in this JVM: stop it, take over host and ports
            (props["standin.stop"] as? Runnable)?.run()
            host = (props["standin.host"] as? String) ?: claimHost().also { props["standin.host"] = it }
            bindAll()
            props["standin.stop"] = Runnable { stopSockets() }
        }
        started = true
        Runtime.getRuntime().addShutdownHook(Thread { stopSockets() })
    }

    /** Back to defaults: settings, accounts, logs, no open client connections, each area's
     * onReset hooks run, and every area's install() runs again (so handlers a test replaced are
     * the defaults again). An area's install() is thus the place to seed its default state. */
    fun reset() {
        dropClients()
        requests.clear(); unhandled.clear(); received.clear()
        resetHooks.forEach { runCatching(it).onFailure { e -> e.printStackTrace() } }
        if (installed.get()) installAll()
    }

    private fun installAll() {
        serverVersion = DEFAULT_VERSION
        accounts.clear(); tokens.clear()
        resetHooks.clear()
        routes.clear(); wsHandlers.clear(); wsDefaults.clear(); wsOpenHandlers.clear()
        LoginEndpoints.install(this)
        ConsoleEndpoints.install(this)
        BroadcastEndpoints.install(this)
        ResourceEndpoints.install(this)
        VideoEndpoints.install(this)
        MineEndpoints.install(this)
    }

    private fun bindAll() {
        val h = HttpServer.create(InetSocketAddress(host, HTTP_PORT), 50)
        h.createContext("/") { ex -> serve(ex) }
        h.executor = Executors.newCachedThreadPool { r -> Thread(r, "standin-http").apply { isDaemon = true } }
        h.start()
        http = h
        for (p in WS_PORTS) {
            val s = Server(p, InetSocketAddress(host, p))
            s.isReuseAddr = true
            s.connectionLostTimeout = 0
            s.start()
            s.startedLatch.await(10, TimeUnit.SECONDS)
            servers[p] = s
        }
    }

    private fun stopSockets() {
        http?.stop(0); http = null
        servers.values.forEach { runCatching { it.stop(500) } }
        servers.clear()
        started = false
    }

    /** 127.0.0.1 unless another JVM holds it: a lock file per address, held for the JVM's life. */
    private fun claimHost(): String {
        for (n in 1..30) {
            val h = "127.0.0.$n"
            val f = File(System.getProperty("java.io.tmpdir"), "standin-server-$h.lock")
            val ch = RandomAccessFile(f, "rw").channel
            val lock: FileLock? = try { ch.tryLock() } catch (e: Exception) { null }
            if (lock != null) {
                System.getProperties()["standin.lock"] = lock
                if (n > 1) System.err.println("standin: 127.0.0.1 is in use by another JVM, serving on $h")
                return h
            }
            ch.close()
        }
        error("standin: no free loopback address")
    }

    // ---------------------------------------------------------------- HTTP

    private fun serve(ex: HttpExchange) {
        try {
            val req = Req.from(ex)
            requests.add(Logged(req.method, req.path, req.params(), req.bodyText, req.headers))
            val list = routes[req.path]
            val route = list?.firstOrNull { it.method == req.method } ?: list?.firstOrNull { it.method == null }
            val resp = if (route == null) {
                unhandled.add("${req.method} ${req.path}")
                System.err.println("standin: no handler for ${req.method} ${req.path}")
                Resp(404, "{\"result\":404,\"return_message\":\"not found\",\"data\":{\"status\":\"error\",\"data\":null}}")
            } else try {
                route.handler(req)
            } catch (e: Throwable) {
                e.printStackTrace()
                Resp(500, "{\"result\":500,\"return_message\":\"${e.javaClass.simpleName}\",\"data\":{\"status\":\"error\",\"data\":null}}")
            }
            resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.set("Content-Type", resp.contentType)
            val bytes = resp.bytes
            if (req.method == "HEAD") {
                ex.sendResponseHeaders(resp.status, -1)
            } else {
                ex.sendResponseHeaders(resp.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    // ---------------------------------------------------------------- WebSocket

    private class Server(val wsPort: Int, addr: InetSocketAddress) : WebSocketServer(addr) {
        val startedLatch = CountDownLatch(1)
        override fun onStart() { startedLatch.countDown() }
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake?) {
            wsOpenHandlers[wsPort]?.let { h -> runCatching { h(WsConn(wsPort, conn)) }.onFailure { it.printStackTrace() } }
        }
        override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception?) { if (conn == null) startedLatch.countDown() }
        override fun onMessage(conn: WebSocket, message: String) {
            val json = runCatching { JsonParser.parseString(message).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull()
            val key = keyOf(json, message)
            received.add(WsLogged(wsPort, key, message))
            val call = WsCall(WsConn(wsPort, conn), key, message, json)
            val h = wsHandlers[wsPort]?.get(key) ?: wsDefaults[wsPort] ?: return
            try { h(call) } catch (e: Throwable) { e.printStackTrace() }
        }
    }

    fun keyOf(json: JsonObject?, text: String): String {
        if (json == null) return text
        fun str(k: String) = json.get(k)?.takeIf { it.isJsonPrimitive }?.asString
        str("actioncode")?.let { return it }
        val race = str("race"); val type = str("type")
        if (race != null) return "$race:${type ?: ""}"
        if (type != null) return type
        return text
    }

    fun normPath(p: String): String {
        var s = if (p.startsWith("/")) p else "/$p"
        if (s.length > 1 && s.endsWith("/")) s = s.dropLast(1)
        return s
    }

    // ---------------------------------------------------------------- envelopes

    val gson = Gson()

    /** JsonElement of any value: JsonElement, org.json objects/arrays, String, Number, Map, List, beans. */
    fun tree(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is org.json.JSONObject, is org.json.JSONArray -> JsonParser.parseString(v.toString())
        else -> gson.toJsonTree(v)
    }

    /** The HTTP API's answer: {"result":200,"return_message":..,"data":{"status":..,"data":data}}. */
    fun ok(data: Any?, message: String = "success", status: String = "success"): Resp =
        Resp(200, result(200, message, status, data).toString())

    /** An API error in the envelope ("result" = code, HTTP 200 as the server sends it). */
    fun fail(code: Int, message: String, data: Any? = null): Resp =
        Resp(200, result(code, message, "error", data).toString())

    fun result(code: Int, message: String, status: String, data: Any?): JsonObject = JsonObject().apply {
        addProperty("result", code)
        addProperty("return_message", message)
        add("data", JsonObject().apply { addProperty("status", status); add("data", tree(data)) })
    }

    /** Plain JSON body (no envelope), e.g. for calls the app reads as a bare JsonObject. */
    fun json(v: Any?, status: Int = 200): Resp = Resp(status, tree(v).toString())

    /** The WebSocket envelope of the console (and broadcast) sockets. */
    fun envelope(actioncode: String, data: Any?, ret: Int = 0, message: String = "success"): JsonObject = JsonObject().apply {
        addProperty("company", "BL")
        addProperty("device_name", "edu")
        addProperty("actioncode", actioncode)
        addProperty("return", ret)
        add("data", tree(data))
        addProperty("return_message", message)
    }
}

/** An HTTP answer. */
class Resp(val status: Int, val bytes: ByteArray, val contentType: String = "application/json; charset=utf-8",
           val headers: Map<String, String> = emptyMap()) {
    constructor(status: Int, text: String, contentType: String = "application/json; charset=utf-8") :
            this(status, text.toByteArray(Charsets.UTF_8), contentType)
}

/** One multipart part. */
class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** An HTTP request as the stand-in sees it. */
class Req(
    val method: String,
    val path: String,
    /** Raw query parameters (decoded). */
    val query: Map<String, String>,
    /** Header names lower-cased. */
    val headers: Map<String, String>,
    val body: ByteArray,
    val contentType: String,
) {
    val bodyText: String get() = if (isMultipart) "<multipart ${body.size} bytes>" else String(body, Charsets.UTF_8)
    val isMultipart get() = contentType.startsWith("multipart/", true)

    /** Form fields of an x-www-form-urlencoded body (names as sent, e.g. "data[usernum]"). */
    val form: Map<String, String> by lazy {
        if (contentType.startsWith("application/x-www-form-urlencoded", true)) parseQuery(String(body, Charsets.UTF_8)) else emptyMap()
    }

    /** JSON body, if the body is JSON. */
    val json: JsonElement? by lazy {
        if (isMultipart || body.isEmpty()) null
        else runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)) }.getOrNull()
    }

    /** Multipart parts in order. */
    val parts: List<Part> by lazy { if (isMultipart) parseMultipart() else emptyList() }

    /** The unified "data" object: the GET/DELETE query's `data` JSON or the JSON body's `data`. */
    val data: JsonObject? by lazy {
        query["data"]?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            ?: (json as? JsonObject)?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
    }

    /** The app's login token header. */
    val token: String? get() = headers["token"]

    /** A request parameter wherever the app put it. */
    fun param(name: String): String? {
        data?.get(name)?.let { return if (it.isJsonPrimitive) it.asString else it.toString() }
        form["data[$name]"]?.let { return it }
        form[name]?.let { return it }
        query[name]?.let { return it }
        (json as? JsonObject)?.get(name)?.let { return if (it.isJsonPrimitive) it.asString else it.toString() }
        parts.firstOrNull { it.name == name && it.filename == null }?.let { return it.text }
        parts.firstOrNull { it.name == "data[$name]" && it.filename == null }?.let { return it.text }
        return null
    }

    fun intParam(name: String): Int? = param(name)?.toDoubleOrNull()?.toInt()

    /** All parameters flattened (for the log). */
    fun params(): Map<String, String> {
        val m = LinkedHashMap<String, String>()
        query.forEach { (k, v) -> if (k != "data") m[k] = v }
        data?.entrySet()?.forEach { (k, v) -> m[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
        form.forEach { (k, v) -> m[k.removePrefix("data[").removeSuffix("]")] = v }
        parts.forEach { m[it.name] = it.filename ?: it.text.take(200) }
        return m
    }

    private fun parseMultipart(): List<Part> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyList()
        val delim = ("--$boundary").toByteArray(Charsets.ISO_8859_1)
        val out = ArrayList<Part>()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            var start = pos + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            start += 2 // CRLF
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headerEnd < 0) break
            val headerText = String(body, start, headerEnd - start, Charsets.UTF_8)
            val next = indexOf(body, delim, headerEnd + 4)
            if (next < 0) break
            val contentEnd = next - 2 // CRLF before the delimiter
            val bytes = body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, contentEnd))
            val disp = headerText.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: ""
            val filename = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
            val ct = headerText.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            out.add(Part(name, filename, ct, bytes))
            pos = next
        }
        return out
    }

    companion object {
        fun from(ex: HttpExchange): Req {
            val headers = LinkedHashMap<String, String>()
            ex.requestHeaders.forEach { (k, v) -> headers[k.lowercase()] = v.firstOrNull() ?: "" }
            val body = ex.requestBody.readBytes()
            return Req(
                ex.requestMethod.uppercase(),
                StandInServer.normPath(ex.requestURI.rawPath.let { URLDecoder.decode(it, "UTF-8") }),
                parseQuery(ex.requestURI.rawQuery ?: ""),
                headers, body, headers["content-type"] ?: "",
            )
        }

        fun parseQuery(q: String): Map<String, String> {
            val m = LinkedHashMap<String, String>()
            if (q.isEmpty()) return m
            for (pair in q.split("&")) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
                m[k] = v
            }
            return m
        }

        private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
            var i = maxOf(from, 0)
            outer@ while (i <= hay.size - needle.size) {
                for (j in needle.indices) if (hay[i + j] != needle[j]) { i++; continue@outer }
                return i
            }
            return -1
        }
    }
}

/** One client connection of a WebSocket port. */
class WsConn(val port: Int, private val conn: WebSocket) {
    val isOpen get() = conn.isOpen
    fun send(text: String) { if (conn.isOpen) conn.send(text) }
    fun send(json: JsonElement) = send(json.toString())
    fun close(code: Int = 1000, reason: String = "") = conn.close(code, reason)
    override fun equals(other: Any?) = other is WsConn && other.conn === conn
    override fun hashCode() = System.identityHashCode(conn)
}

/** One received WebSocket text message. */
class WsCall(val conn: WsConn, val key: String, val text: String, val json: JsonObject?) {
    val port get() = conn.port
    fun reply(text: String) = conn.send(text)
    fun reply(json: JsonElement) = conn.send(json.toString())
    /** The message's field as text (null if absent). */
    fun str(name: String): String? = json?.get(name)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    /** The console envelope's data field (object, array or primitive). */
    val data: JsonElement? get() = json?.get("data")
}
