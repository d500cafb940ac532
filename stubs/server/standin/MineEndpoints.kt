// Stand-in for the classroom-control server's the Mine tab (account, password, settings) endpoints (filled by the mine area).
package standin

object MineEndpoints {
    fun install(s: StandInServer) {}
}
