// Stand-in for the Cling UPnP/DLNA library (org.fourthline.cling): only the types and members the
// app and the com.branevia.android_upnp_clinglibrary stand-in use.
package org.fourthline.cling.support.model;

/** AVTransport TransportState values, as the renderer reports them. */
public enum TransportState {
    STOPPED,
    PLAYING,
    TRANSITIONING,
    PAUSED_PLAYBACK,
    NO_MEDIA_PRESENT;

    /** The state named by a renderer reply, or null for one not listed here. */
    public static TransportState valueOrNull(String s) {
        for (TransportState state : values()) {
            if (state.name().equals(s)) {
                return state;
            }
        }
        return null;
    }
}
