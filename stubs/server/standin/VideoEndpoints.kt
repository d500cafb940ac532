// Stand-in for the classroom-control server's videos and live classes (video, recorder, live chat on 7373) endpoints (filled by the video area).
package standin

object VideoEndpoints {
    fun install(s: StandInServer) {}
}
