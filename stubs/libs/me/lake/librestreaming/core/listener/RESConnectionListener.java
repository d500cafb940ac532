// Stand-in for librestreaming (me.lake.librestreaming: camera preview + RTMP push): only the
// members this app calls. No camera, no encoder: a plain preview and a plain push connection that
// goes only to the address startStreaming is given (the option's streamUrl is never contacted).
package me.lake.librestreaming.core.listener;

/** Results of the push connection, on the main thread: 0 is success. */
public interface RESConnectionListener {
    void onOpenConnectionResult(int result);

    void onWriteError(int errno);

    void onCloseConnectionResult(int result);
}
