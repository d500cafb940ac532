// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.listener;

import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice;
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDeviceList;
import com.branevia.android_upnp_clinglibrary.screen.service.manager.ClingManager;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

/** Keeps ClingDeviceList in step with the renderers the registry learns of, and tells the app. */
public class BrowseRegistryListener implements RegistryListener {
    private DeviceListChangedListener mOnDeviceListChangedListener;

    @Override
    public void deviceAdded(Registry registry, Device device) {
        if (!ClingManager.DMR_DEVICE_TYPE.equals(device.getDeviceType())) {
            return;
        }
        ClingDevice clingDevice = new ClingDevice(device);
        ClingDeviceList.getInstance().addDevice(clingDevice);
        if (mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceAdded(clingDevice);
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        ClingDevice clingDevice = ClingDeviceList.getInstance().getClingDevice(device);
        if (clingDevice == null) {
            return;
        }
        ClingDeviceList.getInstance().removeDevice(clingDevice);
        if (mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceRemoved(clingDevice);
        }
    }

    public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
        mOnDeviceListChangedListener = listener;
    }
}
