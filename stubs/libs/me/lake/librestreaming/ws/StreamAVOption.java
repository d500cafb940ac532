// Stand-in for librestreaming (me.lake.librestreaming: camera preview + RTMP push): only the
// members this app calls. No camera, no encoder: a plain preview and a plain push connection that
// goes only to the address startStreaming is given (the option's streamUrl is never contacted).
package me.lake.librestreaming.ws;

/** Preview and push options. */
public class StreamAVOption {
    /** Camera to open: 0 back, 1 front. */
    public int cameraIndex = 0;
    /** Whether the pushed stream is also recorded on the phone. */
    public boolean isSaveVideo = false;
    /** Default push address (the stand-in never connects to it; startStreaming names the address). */
    public String streamUrl = "";
}
