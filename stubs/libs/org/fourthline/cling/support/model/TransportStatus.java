// Stand-in for the Cling UPnP/DLNA library (org.fourthline.cling): only the types and members the
// app and the com.branevia.android_upnp_clinglibrary stand-in use.
package org.fourthline.cling.support.model;

/** AVTransport TransportStatus values. */
public enum TransportStatus {
    OK,
    ERROR_OCCURRED;

    public static TransportStatus valueOrNull(String s) {
        for (TransportStatus status : values()) {
            if (status.name().equals(s)) {
                return status;
            }
        }
        return null;
    }
}
