// Stand-in for the classroom's DLNA screen (a UPnP MediaRenderer): a plain renderer on 127.0.0.1
// that answers SSDP searches (UDP, a free port; the system property "cling.search.address" tells
// the app's DLNA library where to search; only loopback, never the SSDP multicast group)
// and the AVTransport / RenderingControl SOAP actions the library sends, keeping play state,
// position and volume from them. It decodes nothing. Never a real device.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object VideoDlnaRenderer {
    const val HOST = "127.0.0.1"
    const val SEARCH_PROPERTY = "cling.search.address"
    /** Setting: the renderer's friendly name (the app matches the classroom device's IP in it). */
    const val NAME_PROPERTY = "standin.dlna.name"
    const val DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1"
    const val AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1"
    const val RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1"

    /** Length assumed for media whose server does not tell it (X-Content-Duration), in ms. */
    const val DEFAULT_DURATION_MS = 180_000L

    // ------------------------------------------------------------------ state (reset() restores)

    @Volatile var name: String = defaultName()
    /** Answers SSDP searches and SOAP actions only while true. */
    @Volatile var online = true
    @Volatile var uri: String? = null
        private set
    /** dc:title of the metadata sent with the URI. */
    @Volatile var title: String? = null
        private set
    /** STOPPED, PLAYING, PAUSED_PLAYBACK, TRANSITIONING or NO_MEDIA_PRESENT. */
    @Volatile var state: String = "NO_MEDIA_PRESENT"
        private set
    @Volatile var durationMs: Long = 0
        private set
    @Volatile var volume: Int = 50
        private set
    private var basePositionMs = 0L
    private var startedAt = 0L

    /** Every action received, e.g. "SetAVTransportURI http://..", "Play", "Seek 00:01:05". */
    val commands: MutableList<String> = CopyOnWriteArrayList()

    val udn: String = "uuid:" + UUID.nameUUIDFromBytes("standin-dlna-renderer".toByteArray())

    private fun defaultName() = System.getProperty(NAME_PROPERTY) ?: "教室投屏接收器 $HOST"

    @Synchronized
    fun reset() {
        name = defaultName(); online = true
        uri = null; title = null; state = "NO_MEDIA_PRESENT"
        durationMs = 0; volume = 50; basePositionMs = 0; startedAt = 0
        commands.clear()
    }

    /** Position now, in ms (a track that played to its end stops there). */
    @Synchronized
    fun positionMs(): Long {
        if (state != "PLAYING") return basePositionMs
        val pos = basePositionMs + (System.currentTimeMillis() - startedAt)
        if (durationMs in 1..pos) {
            basePositionMs = durationMs
            state = "STOPPED"
            return durationMs
        }
        return pos
    }

    // ------------------------------------------------------------------ network

    private var http: HttpServer? = null
    private var ssdp: DatagramSocket? = null

    /** Binds once per class loader (another loader's renderer is stopped first). */
    @Synchronized
    fun start() {
        if (http != null) return
        val props = System.getProperties()
        synchronized(props) {
            (props["standin.dlna.stop"] as? Runnable)?.run()
            val h = HttpServer.create(InetSocketAddress(HOST, 0), 20)
            h.createContext("/") { ex -> serve(ex) }
            h.executor = Executors.newCachedThreadPool { r -> Thread(r, "standin-dlna-http").apply { isDaemon = true } }
            h.start()
            http = h
            val udp = DatagramSocket(InetSocketAddress(HOST, 0))
            ssdp = udp
            listen(udp)
            props[SEARCH_PROPERTY] = "$HOST:${udp.localPort}"
            props["standin.dlna.stop"] = Runnable { stop() }
        }
    }

    private fun stop() {
        http?.stop(0); http = null
        runCatching { ssdp?.close() }; ssdp = null
    }

    private fun listen(socket: DatagramSocket) {
        val t = Thread({
            val buf = ByteArray(2048)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                try { socket.receive(packet) } catch (e: Exception) { return@Thread }
                val text = String(packet.data, 0, packet.length, Charsets.UTF_8)
                if (!online || !text.startsWith("M-SEARCH")) continue
                val st = text.lines().firstOrNull { it.startsWith("ST:", true) }?.substringAfter(':')?.trim() ?: ""
                if (st != DEVICE_TYPE && st != "ssdp:all" && st != "upnp:rootdevice") continue
                val port = http?.address?.port ?: continue
                // This stub always replies once with ST and USN for the MediaRenderer type, even
                // to ssdp:all or upnp:rootdevice, and sends it at once; a UPnP device echoes the
                // searched target in ST (and answers ssdp:all with one reply per device and
                // service), after a random delay of up to the search's MX seconds.
                val reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n" +
                    "LOCATION: http://$HOST:$port/description.xml\r\nSERVER: StandIn/1.0 UPnP/1.0\r\n" +
                    "ST: $DEVICE_TYPE\r\nUSN: $udn::$DEVICE_TYPE\r\n\r\n"
                val bytes = reply.toByteArray(Charsets.UTF_8)
                runCatching { socket.send(DatagramPacket(bytes, bytes.size, packet.socketAddress)) }
            }
        }, "standin-dlna-ssdp")
        t.isDaemon = true
        t.start()
    }

    private fun serve(ex: HttpExchange) {
        try {
            // While offline this stub still accepts the connection and answers HTTP 503, whereas a
            // switched-off renderer accepts no connection at all.
            if (!online) { send(ex, 503, ""); return }
            val path = ex.requestURI.path
            when {
                path == "/description.xml" -> send(ex, 200, description())
                path == "/AVTransport/control" || path == "/RenderingControl/control" -> {
                    val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                    val soapAction = ex.requestHeaders.getFirst("SOAPACTION")?.trim('"') ?: ""
                    val service = soapAction.substringBefore('#')
                    val action = soapAction.substringAfter('#')
                    val args = Regex("<(\\w+)>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL)
                        .findAll(body.substringAfter("<u:$action").substringAfter('>').substringBefore("</u:$action>"))
                        .associate { it.groupValues[1] to unescape(it.groupValues[2]) }
                    try {
                        val out = act(action, args)
                        send(ex, 200, envelope("<u:${action}Response xmlns:u=\"$service\">" +
                            out.entries.joinToString("") { (k, v) -> "<$k>${escape(v)}</$k>" } +
                            "</u:${action}Response>"))
                    } catch (e: UpnpError) {
                        send(ex, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>" +
                            "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>${e.code}</errorCode>" +
                            "<errorDescription>${escape(e.message ?: "")}</errorDescription></UPnPError></detail></s:Fault>"))
                    }
                }
                else -> send(ex, 404, "")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private class UpnpError(val code: Int, message: String) : Exception(message)

    @Synchronized
    private fun act(action: String, args: Map<String, String>): Map<String, String> {
        /**
         * InstanceID is never read, and there is no GENA eventing: SUBSCRIBE requests get 404 in
         * this stub. A UPnP renderer instead keeps an instance per InstanceID and sends LastChange
         * events to subscribers.
         */
        when (action) {
            "SetAVTransportURI" -> {
                val u = args["CurrentURI"].orEmpty()
                commands.add("SetAVTransportURI $u")
                val length = probe(u) ?: throw UpnpError(716, "Resource not found")
                uri = u
                title = Regex("<dc:title>(.*?)</dc:title>").find(args["CurrentURIMetaData"].orEmpty())
                    ?.groupValues?.get(1)?.let { unescape(it) }
                durationMs = if (length > 0) length else DEFAULT_DURATION_MS
                state = "STOPPED"; basePositionMs = 0
                return emptyMap()
            }
            "Play" -> {
                commands.add("Play")
                if (uri == null) throw UpnpError(701, "Transition not available")
                positionMs()
                if (state != "PLAYING") {
                    if (durationMs in 1..basePositionMs) basePositionMs = 0
                    state = "PLAYING"; startedAt = System.currentTimeMillis()
                }
                return emptyMap()
            }
            "Pause" -> {
                commands.add("Pause")
                if (uri == null) throw UpnpError(701, "Transition not available")
                basePositionMs = positionMs()
                if (state == "PLAYING") state = "PAUSED_PLAYBACK"
                return emptyMap()
            }
            "Stop" -> {
                commands.add("Stop")
                if (uri != null) { state = "STOPPED"; basePositionMs = 0 }
                return emptyMap()
            }
            "Seek" -> {
                val target = args["Target"].orEmpty()
                commands.add("Seek $target")
                if (uri == null) throw UpnpError(701, "Transition not available")
                // Unit is ignored here, so every Target is read as an hh:mm:ss time; AVTransport's
                // Seek takes a Unit argument (REL_TIME, ABS_TIME, TRACK_NR and others) that
                // decides how Target is read.
                val ms = parseTime(target) ?: throw UpnpError(711, "Illegal seek target")
                positionMs()
                basePositionMs = if (durationMs > 0) minOf(ms, durationMs) else ms
                startedAt = System.currentTimeMillis()
                return emptyMap()
            }
            "GetPositionInfo" -> {
                val pos = time(positionMs())
                return linkedMapOf("Track" to "1", "TrackDuration" to time(durationMs), "TrackMetaData" to "",
                    "TrackURI" to (uri ?: ""), "RelTime" to pos, "AbsTime" to pos,
                    "RelCount" to "2147483647", "AbsCount" to "2147483647")
            }
            "GetTransportInfo" -> {
                positionMs()
                return linkedMapOf("CurrentTransportState" to state, "CurrentTransportStatus" to "OK", "CurrentSpeed" to "1")
            }
            "SetVolume" -> {
                // Channel is ignored and the range is fixed at 0..100, where RenderingControl
                // keeps volume per channel.
                val v = args["DesiredVolume"]?.toIntOrNull()?.takeIf { it in 0..100 }
                    ?: throw UpnpError(402, "Invalid Args")
                commands.add("SetVolume $v")
                volume = v
                return emptyMap()
            }
            "GetVolume" -> return mapOf("CurrentVolume" to volume.toString())
            else -> throw UpnpError(401, "Invalid Action")
        }
    }

    /** The media's length in ms (0 unknown), or null when the renderer cannot open it. */
    private fun probe(u: String): Long? = try {
        val uri = URI.create(u)
        when (uri.scheme?.lowercase(Locale.ROOT)) {
            "http", "https" -> {
                val conn = URL(uri.toASCIIString()).openConnection() as HttpURLConnection
                conn.requestMethod = "HEAD"; conn.connectTimeout = 3000; conn.readTimeout = 3000
                try {
                    if (conn.responseCode !in 200..299) null
                    else conn.getHeaderField("X-Content-Duration")?.toDoubleOrNull()?.let { (it * 1000).toLong() } ?: 0L
                } finally { conn.disconnect() }
            }
            "rtmp", "rtsp" -> {
                Socket().use { it.connect(InetSocketAddress(uri.host, if (uri.port > 0) uri.port else 1935), 3000) }
                0L
            }
            else -> null
        }
    } catch (e: Exception) { null }

    /**
     * Each service element here has only serviceType, serviceId and controlURL; the UPnP device
     * description requires SCPDURL and eventSubURL as well, and this stub serves no SCPD document.
     */
    private fun description() = """<?xml version="1.0" encoding="utf-8"?>
<root xmlns="urn:schemas-upnp-org:device-1-0"><specVersion><major>1</major><minor>0</minor></specVersion>
<device><deviceType>$DEVICE_TYPE</deviceType><friendlyName>${escape(name)}</friendlyName>
<manufacturer>StandIn</manufacturer><modelName>StandIn Renderer</modelName><UDN>$udn</UDN>
<serviceList>
<service><serviceType>$AV_TRANSPORT</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><controlURL>/AVTransport/control</controlURL></service>
<service><serviceType>$RENDERING_CONTROL</serviceType><serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId><controlURL>/RenderingControl/control</controlURL></service>
</serviceList></device></root>"""

    private fun envelope(body: String) = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
        "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>$body</s:Body></s:Envelope>"

    private fun send(ex: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "text/xml; charset=\"utf-8\"")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    fun time(ms: Long): String {
        val s = ms / 1000
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }

    private fun parseTime(t: String): Long? {
        val p = t.split(":")
        if (p.size != 3) return null
        val h = p[0].toLongOrNull() ?: return null
        val m = p[1].toLongOrNull() ?: return null
        val s = p[2].substringBefore('.').toLongOrNull() ?: return null
        return ((h * 60 + m) * 60 + s) * 1000
    }

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    private fun unescape(s: String) = s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
}
