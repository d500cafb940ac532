// Stand-in for the Cling UPnP/DLNA library (org.fourthline.cling): only the types and members the
// app and the com.branevia.android_upnp_clinglibrary stand-in use.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The devices found so far (one per UDN) and the listeners told about them. */
public class Registry {
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new ArrayList<>();

    public synchronized void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    /** Adds a device not known yet and tells the listeners; a known one is left as it is. */
    public void addDevice(Device device) {
        List<RegistryListener> toTell;
        synchronized (this) {
            if (devices.containsKey(device.getUdn())) {
                return;
            }
            devices.put(device.getUdn(), device);
            toTell = new ArrayList<>(listeners);
        }
        for (RegistryListener l : toTell) {
            l.deviceAdded(this, device);
        }
    }

    public void removeAllDevices() {
        List<Device> removed;
        List<RegistryListener> toTell;
        synchronized (this) {
            removed = new ArrayList<>(devices.values());
            devices.clear();
            toTell = new ArrayList<>(listeners);
        }
        for (Device d : removed) {
            for (RegistryListener l : toTell) {
                l.deviceRemoved(this, d);
            }
        }
    }

    /** The devices of the given device type. */
    public synchronized Collection<Device> getDevices(String deviceType) {
        List<Device> result = new ArrayList<>();
        for (Device d : devices.values()) {
            if (deviceType.equals(d.getDeviceType())) {
                result.add(d);
            }
        }
        return result;
    }
}
