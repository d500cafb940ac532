// Stand-in for the classroom desktop that receives the phone's screen cast (another program, not
// rebuilt): listens on TCP 58460, answers the start handshake ("Start projector" -> "confirm
// start") and counts what it receives. A connection that starts with "Start projector" is the
// message channel; any other connection that sends data is a video socket, whose first 68 bytes are
// the device meta (name on 64 bytes, width and height on 2 bytes each) and the rest is the stream.
package standin

import java.io.DataInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object DesktopReceiver {

    const val PORT = 58460
    const val START_REQUEST = "Start projector"
    const val START_CONFIRM = "confirm start"

    /** Whether the desktop accepts a start request (a test may make it stay silent). */
    @Volatile var confirm = true

    /** Connections accepted since the last reset. */
    val connections = AtomicInteger()
    /** Start requests received and answered. */
    val handshakes = AtomicInteger()
    /** Every text received on the message channels. */
    val texts: MutableList<String> = CopyOnWriteArrayList()
    /** Video sockets that sent their device meta. */
    val videoConnections = AtomicInteger()
    /** Stream bytes received on the video sockets after the device meta. */
    val streamBytes = AtomicLong()
    @Volatile var deviceName: String? = null
    @Volatile var videoWidth = 0
    @Volatile var videoHeight = 0

    private var server: ServerSocket? = null
    private val clients: MutableList<Socket> = CopyOnWriteArrayList()

    /** Binds the port on the stand-in server's host (once; later calls do nothing). */
    @Synchronized
    fun start(host: String = StandInServer.host) {
        if (server != null) return
        val props = System.getProperties()
        synchronized(props) {
            // another class loader's instance in this JVM holds the port: stop it first
            (props["standin.desktop.stop"] as? Runnable)?.run()
            val ss = ServerSocket()
            ss.reuseAddress = true
            ss.bind(InetSocketAddress(host, PORT))
            server = ss
            props["standin.desktop.stop"] = Runnable { stop() }
        }
        Thread({ acceptLoop(server!!) }, "desktop-receiver").apply { isDaemon = true }.start()
    }

    @Synchronized
    fun stop() {
        runCatching { server?.close() }
        server = null
        clients.forEach { runCatching { it.close() } }
        clients.clear()
    }

    /** Closes the open connections and clears the counters. */
    fun reset() {
        clients.forEach { runCatching { it.close() } }
        clients.clear()
        confirm = true
        connections.set(0); handshakes.set(0); texts.clear()
        videoConnections.set(0); streamBytes.set(0)
        deviceName = null; videoWidth = 0; videoHeight = 0
    }

    fun awaitHandshake(timeoutMs: Long = 10_000): Boolean = waitFor(timeoutMs) { handshakes.get() > 0 }

    fun awaitVideo(timeoutMs: Long = 10_000): Boolean = waitFor(timeoutMs) { videoConnections.get() > 0 }

    fun waitFor(timeoutMs: Long, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (cond()) return true
            Thread.sleep(20)
        }
        return cond()
    }

    private fun acceptLoop(ss: ServerSocket) {
        while (!ss.isClosed) {
            val socket = try { ss.accept() } catch (e: IOException) { return }
            clients.add(socket)
            connections.incrementAndGet()
            Thread({ serve(socket) }, "desktop-receiver-conn").apply { isDaemon = true }.start()
        }
    }

    private fun serve(socket: Socket) {
        try {
            val input = DataInputStream(socket.getInputStream())
            val buffer = ByteArray(8192)
            val n = input.read(buffer)
            if (n <= 0) return
            val first = String(buffer, 0, n, Charsets.UTF_8)
            if (first.startsWith(START_REQUEST)) {
                channel(socket, input, first, buffer)
            } else {
                video(input, buffer, n)
            }
        } catch (e: IOException) {
            // the phone closed the connection
        } finally {
            runCatching { socket.close() }
        }
    }

    private fun channel(socket: Socket, input: DataInputStream, first: String, buffer: ByteArray) {
        var text = first
        while (true) {
            texts.add(text)
            if (text.startsWith(START_REQUEST) && confirm) {
                handshakes.incrementAndGet()
                socket.getOutputStream().apply { write(START_CONFIRM.toByteArray()); flush() }
            }
            val n = input.read(buffer)
            if (n <= 0) return
            text = String(buffer, 0, n, Charsets.UTF_8)
        }
    }

    private fun video(input: DataInputStream, first: ByteArray, firstLength: Int) {
        val meta = ByteArray(68)
        System.arraycopy(first, 0, meta, 0, minOf(firstLength, 68))
        if (firstLength < 68) input.readFully(meta, firstLength, 68 - firstLength)
        val nameEnd = (0 until 64).firstOrNull { meta[it].toInt() == 0 } ?: 64
        deviceName = String(meta, 0, nameEnd, Charsets.UTF_8)
        videoWidth = ((meta[64].toInt() and 0xff) shl 8) or (meta[65].toInt() and 0xff)
        videoHeight = ((meta[66].toInt() and 0xff) shl 8) or (meta[67].toInt() and 0xff)
        videoConnections.incrementAndGet()
        if (firstLength > 68) streamBytes.addAndGet((firstLength - 68).toLong())
        val buffer = ByteArray(8192)
        while (true) {
            val n = input.read(buffer)
            if (n <= 0) return
            streamBytes.addAndGet(n.toLong())
        }
    }
}
