// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.service.manager;

import android.content.Context;
import android.content.Intent;

import com.branevia.android_upnp_clinglibrary.screen.entity.ClingDevice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The chosen renderer and the event subscriptions on it. A subscription polls the renderer and
 * broadcasts each change, with the actions the app listens for:
 * com.zane.androidupnpdemo.action.{playing,paused_playback,stopped,transitioning} for the transport
 * state and com.zane.androidupnpdemo.action.volume_callback (int extra "volume") for the volume.
 */
public class DeviceManager {
    private static final String ACTION_PREFIX = "com.zane.androidupnpdemo.action.";
    private static final long POLL_MS = 500;

    private ClingDevice mSelectedDevice;
    private ScheduledExecutorService mPoller;
    private Context mContext;
    private boolean mAvTransport;
    private boolean mRenderingControl;
    private String mLastState;
    private String mLastVolume;

    public ClingDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    public synchronized void setSelectedDevice(ClingDevice device) {
        if (mSelectedDevice == null || device == null || !mSelectedDevice.getDevice().equals(device.getDevice())) {
            // Another renderer: its first event is always sent.
            mLastState = null;
            mLastVolume = null;
        }
        mSelectedDevice = device;
    }

    public synchronized void registerAVTransport(Context context) {
        mAvTransport = true;
        startPolling(context);
    }

    public synchronized void registerRenderingControl(Context context) {
        mRenderingControl = true;
        startPolling(context);
    }

    private void startPolling(Context context) {
        mContext = context.getApplicationContext();
        if (mPoller != null) {
            return;
        }
        mPoller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "cling-subscription");
            t.setDaemon(true);
            return t;
        });
        mPoller.scheduleWithFixedDelay(this::poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
    }

    private void poll() {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("InstanceID", "0");
        try {
            if (mAvTransport) {
                String state = ClingManager.getInstance()
                        .invoke(ClingManager.AV_TRANSPORT, "GetTransportInfo", args)
                        .get("CurrentTransportState");
                if (state != null && !state.equals(mLastState)) {
                    mLastState = state;
                    send(new Intent(ACTION_PREFIX + state.toLowerCase(java.util.Locale.US)));
                }
            }
            if (mRenderingControl) {
                Map<String, String> volumeArgs = new LinkedHashMap<>(args);
                volumeArgs.put("Channel", "Master");
                String volume = ClingManager.getInstance()
                        .invoke(ClingManager.RENDERING_CONTROL, "GetVolume", volumeArgs)
                        .get("CurrentVolume");
                if (volume != null && !volume.equals(mLastVolume)) {
                    mLastVolume = volume;
                    send(new Intent(ACTION_PREFIX + "volume_callback").putExtra("volume", Integer.parseInt(volume)));
                }
            }
        } catch (Exception e) {
            // An unreachable renderer sends no event; the next poll tries again.
        }
    }

    private void send(Intent intent) {
        Context context = mContext;
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /** Ends the subscriptions. */
    public synchronized void destroy() {
        if (mPoller != null) {
            mPoller.shutdownNow();
            mPoller = null;
        }
        mAvTransport = false;
        mRenderingControl = false;
        mContext = null;
        mLastState = null;
        mLastVolume = null;
    }
}
