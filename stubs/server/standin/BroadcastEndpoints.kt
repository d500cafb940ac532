// Stand-in for the classroom-control server's IP broadcast (HTTP api/educontrol/ip*, the 51330/8800 broadcast socket) endpoints (filled by the broadcast area).
package standin

object BroadcastEndpoints {
    fun install(s: StandInServer) {}
}
