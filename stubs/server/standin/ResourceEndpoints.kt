// Stand-in for the classroom-control server's resources (list, upload, delete, view) endpoints (filled by the resource area).
package standin

object ResourceEndpoints {
    fun install(s: StandInServer) {}
}
