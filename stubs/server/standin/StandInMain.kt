// Starts the classroom-control server stand-in on its own (README's start command): HTTP on
// 127.0.0.1:80 and the WebSocket ports, with the screen-cast desktop receiver (TCP 58460), until
// the process is stopped.
@file:JvmName("StandInMain")
package standin

fun main(args: Array<String>) {
    StandInServer.start()
    if (args.isNotEmpty()) StandInServer.serverVersion = args[0]
    DesktopReceiver.start()
    println("stand-in server on ${StandInServer.host}: HTTP ${StandInServer.HTTP_PORT}, WebSocket ${StandInServer.WS_PORTS}, " +
            "server version ${StandInServer.serverVersion}; accounts ${StandInServer.accounts.keys.sorted()} (password ${LoginEndpoints.PASSWORD})")
    Thread.currentThread().join()
}
