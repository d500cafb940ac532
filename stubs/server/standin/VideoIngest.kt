// Stand-in for the server's RTMP live ingest (recorders and phones push to it, players pull from
// it): a plain TCP listener on 127.0.0.1 (a free port) speaking the plain protocol of the
// librestreaming stand-in: a pusher sends "PUBLISH <rtmp url>" and then "FRAME n" lines; a player
// only connects. Never the real server.
package standin

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object VideoIngest {
    const val host = "127.0.0.1"

    @Volatile var port: Int = 0
        private set

    /** A push in progress (or ended): its stream path and the frames received. */
    class Publish(val url: String, val path: String) {
        @Volatile var frames = 0
        @Volatile var open = true
    }

    /** Every push since the last reset, oldest first. */
    val publishes: MutableList<Publish> = CopyOnWriteArrayList()

    /** Players that connected (stream paths are not sent by a player: counted only). */
    @Volatile var playerConnections = 0

    private var server: ServerSocket? = null
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()

    /** The pushes open now, by stream path. */
    fun livePaths(): Set<String> = publishes.filter { it.open }.map { it.path }.toSet()

    fun reset() {
        publishes.clear()
        playerConnections = 0
        sockets.forEach { runCatching { it.close() } }
        sockets.clear()
    }

    /** Binds a free port once per class loader (another loader's listener is stopped first). */
    @Synchronized
    fun start() {
        if (server != null) return
        val props = System.getProperties()
        synchronized(props) {
            (props["standin.ingest.stop"] as? Runnable)?.run()
            val ss = ServerSocket()
            ss.reuseAddress = true
            ss.bind(InetSocketAddress(InetAddress.getByName(host), 0))
            server = ss
            port = ss.localPort
            props["standin.ingest.stop"] = Runnable { stop() }
        }
        val acceptor = Thread({ accept() }, "standin-ingest")
        acceptor.isDaemon = true
        acceptor.start()
    }

    private fun stop() {
        runCatching { server?.close() }
        server = null
        reset()
    }

    private fun accept() {
        val ss = server ?: return
        while (!ss.isClosed) {
            val socket = try { ss.accept() } catch (e: Exception) { return }
            sockets.add(socket)
            val t = Thread({ serve(socket) }, "standin-ingest-conn")
            t.isDaemon = true
            t.start()
        }
    }

    private fun serve(socket: Socket) {
        try {
            socket.soTimeout = 2000
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            val first = try { reader.readLine() } catch (e: SocketTimeoutException) { null }
            if (first == null || !first.startsWith("PUBLISH ")) {
                playerConnections++
                return
            }
            val url = first.removePrefix("PUBLISH ").trim()
            val publish = Publish(url, runCatching { URI.create(url).path }.getOrDefault(""))
            publishes.add(publish)
            socket.soTimeout = 0
            try {
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.startsWith("FRAME ")) publish.frames++
                }
            } finally {
                publish.open = false
            }
        } catch (e: Exception) {
            // a dropped connection ends the push
        } finally {
            sockets.remove(socket)
            runCatching { socket.close() }
        }
    }
}
