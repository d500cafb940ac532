// Stand-in for the Cling UPnP/DLNA library (org.fourthline.cling): only the types and members the
// app and the com.branevia.android_upnp_clinglibrary stand-in use.
package org.fourthline.cling.model.meta;

/** What a device's description says about it. */
public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
