// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.service.manager;

import android.content.Context;

import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice;
import com.branevia.android_upnp_clinglibrary.screen.service.ClingUpnpService;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's entry to the library: the bound service, the device search and the chosen renderer. */
public class ClingManager {
    public static final String DMR_DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private static ClingManager sInstance;

    /** Control actions run one after another on this thread, in the order they were asked for. */
    private final ExecutorService mControlExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cling-control");
        t.setDaemon(true);
        return t;
    });
    private ClingUpnpService mUpnpService;
    private DeviceManager mDeviceManager;

    private ClingManager() {
    }

    public static synchronized ClingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClingManager();
        }
        return sInstance;
    }

    public void setUpnpService(ClingUpnpService upnpService) {
        mUpnpService = upnpService;
    }

    public DeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public void setDeviceManager(DeviceManager deviceManager) {
        mDeviceManager = deviceManager;
    }

    /** The service's registry, or null before the service is bound. */
    public Registry getRegistry() {
        return mUpnpService == null ? null : mUpnpService.getRegistry();
    }

    /** Searches the network for renderers; those found enter the registry. */
    public void searchDevices() {
        if (mUpnpService != null) {
            mUpnpService.search(DMR_DEVICE_TYPE);
        }
    }

    /** The renderers found so far, or null before the service is bound. */
    public Collection<ClingDevice> getDmrDevices() {
        if (mUpnpService == null) {
            return null;
        }
        Collection<ClingDevice> devices = new ArrayList<>();
        for (Device device : mUpnpService.getRegistry().getDevices(DMR_DEVICE_TYPE)) {
            devices.add(new ClingDevice(device));
        }
        return devices;
    }

    public ClingDevice getSelectedDevice() {
        return mDeviceManager == null ? null : mDeviceManager.getSelectedDevice();
    }

    public void setSelectedDevice(ClingDevice device) {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager();
        }
        mDeviceManager.setSelectedDevice(device);
    }

    /** Follows the chosen renderer's transport state, broadcasting each change to this context. */
    public void registerAVTransport(Context context) {
        if (mDeviceManager != null) {
            mDeviceManager.registerAVTransport(context);
        }
    }

    /** Follows the chosen renderer's volume, broadcasting each change to this context. */
    public void registerRenderingControl(Context context) {
        if (mDeviceManager != null) {
            mDeviceManager.registerRenderingControl(context);
        }
    }

    /** Ends the subscriptions, forgets the devices found and drops the service. */
    public void destroy() {
        if (mDeviceManager != null) {
            mDeviceManager.destroy();
        }
        if (mUpnpService != null) {
            mUpnpService.getRegistry().removeAllListeners();
            mUpnpService.getRegistry().removeAllDevices();
        }
        mUpnpService = null;
    }

    /** Runs a control action on the control thread. */
    public void execute(Runnable action) {
        mControlExecutor.execute(action);
    }

    /** Invokes an action on the chosen renderer (call it on a background thread). */
    public Map<String, String> invoke(String serviceType, String action, Map<String, String> args)
            throws IOException {
        ClingDevice selected = getSelectedDevice();
        if (selected == null) {
            throw new IOException("no renderer selected");
        }
        return ClingUpnpService.invoke(selected.getDevice(), serviceType, action, args);
    }
}
