// Stand-in for the Cling UPnP/DLNA library (org.fourthline.cling): only the types and members the
// app and the com.branevia.android_upnp_clinglibrary stand-in use.
package org.fourthline.cling.model.meta;

import java.util.Map;

/**
 * A UPnP device found on the network: its identity (UDN), type, description and the control URL
 * of each of its services (service type to absolute URL).
 */
public class Device {
    private final String udn;
    private final String deviceType;
    private final DeviceDetails details;
    private final Map<String, String> controlUrls;

    public Device(String udn, String deviceType, DeviceDetails details, Map<String, String> controlUrls) {
        this.udn = udn;
        this.deviceType = deviceType;
        this.details = details;
        this.controlUrls = controlUrls;
    }

    public String getUdn() {
        return udn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The control URL of the service of this type, or null if the device has none. */
    public String findControlUrl(String serviceType) {
        return controlUrls.get(serviceType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && udn.equals(((Device) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }
}
