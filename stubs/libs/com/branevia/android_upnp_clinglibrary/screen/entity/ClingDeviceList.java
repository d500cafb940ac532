// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.entity;

import java.util.ArrayList;
import java.util.Collection;

/** The shared list of renderers the app last looked at. */
public class ClingDeviceList {
    private static ClingDeviceList sInstance;
    private Collection<ClingDevice> mClingDeviceList = new ArrayList<>();

    private ClingDeviceList() {
    }

    public static synchronized ClingDeviceList getInstance() {
        if (sInstance == null) {
            sInstance = new ClingDeviceList();
        }
        return sInstance;
    }

    public synchronized void addDevice(ClingDevice device) {
        mClingDeviceList.add(device);
    }

    public synchronized void removeDevice(ClingDevice device) {
        mClingDeviceList.remove(device);
    }

    /** The known wrapper of this device, or null. */
    public synchronized ClingDevice getClingDevice(org.fourthline.cling.model.meta.Device device) {
        for (ClingDevice d : mClingDeviceList) {
            if (d.getDevice().equals(device)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Collection<ClingDevice> getClingDeviceList() {
        return mClingDeviceList;
    }

    public synchronized void setClingDeviceList(Collection<ClingDevice> clingDeviceList) {
        mClingDeviceList = clingDeviceList;
    }

    public synchronized void destroy() {
        mClingDeviceList = new ArrayList<>();
    }
}
