// Stand-in for the classroom-control server's console (devices, scenes, volumes, class monitoring: HTTP and the 7578 socket) endpoints (filled by the console area).
package standin

object ConsoleEndpoints {
    fun install(s: StandInServer) {}
}
