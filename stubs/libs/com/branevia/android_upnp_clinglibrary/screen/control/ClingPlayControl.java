// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.control;

import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlCallback;
import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlReceiveCallback;
import com.branevia.android_upnp_clinglibrary.screen.entity.ClingResponse;
import com.branevia.android_upnp_clinglibrary.screen.service.ClingUpnpService;
import com.branevia.android_upnp_clinglibrary.screen.service.manager.ClingManager;
import com.branevia.android_upnp_clinglibrary.screen.util.Utils;

import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.TransportStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays media on the chosen renderer (ClingManager's selected device). Each action runs on the
 * library's control thread and reports there through its callback. currentState is the app's own
 * record of the renderer: 1 playing, 2 paused, 3 stopped (the start).
 */
public class ClingPlayControl {
    /** Title sent with the next playNew. */
    public static String MUSIC_NAME = "";

    private int mCurrentState = 3;

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    /** Loads url on the renderer and starts it. */
    public void playNew(final String url, final ControlCallback callback) {
        run(callback, () -> {
            Map<String, String> args = instance();
            args.put("CurrentURI", url);
            args.put("CurrentURIMetaData", metadata(url, MUSIC_NAME));
            invoke(ClingManager.AV_TRANSPORT, "SetAVTransportURI", args);
            Map<String, String> play = instance();
            play.put("Speed", "1");
            invoke(ClingManager.AV_TRANSPORT, "Play", play);
            return null;
        });
    }

    public void play(ControlCallback callback) {
        run(callback, () -> {
            Map<String, String> args = instance();
            args.put("Speed", "1");
            invoke(ClingManager.AV_TRANSPORT, "Play", args);
            return null;
        });
    }

    public void pause(ControlCallback callback) {
        run(callback, () -> {
            invoke(ClingManager.AV_TRANSPORT, "Pause", instance());
            return null;
        });
    }

    public void stop(ControlCallback callback) {
        run(callback, () -> {
            invoke(ClingManager.AV_TRANSPORT, "Stop", instance());
            return null;
        });
    }

    /** Moves the renderer to this position, in milliseconds. */
    public void seek(final int positionMs, ControlCallback callback) {
        run(callback, () -> {
            Map<String, String> args = instance();
            args.put("Unit", "REL_TIME");
            args.put("Target", Utils.getStringTime(positionMs));
            invoke(ClingManager.AV_TRANSPORT, "Seek", args);
            return null;
        });
    }

    public void getPositionInfo(final ControlReceiveCallback callback) {
        ClingManager.getInstance().execute(() -> {
            PositionInfo info;
            try {
                Map<String, String> out = invoke(ClingManager.AV_TRANSPORT, "GetPositionInfo", instance());
                info = new PositionInfo(out.get("TrackDuration"), out.get("RelTime"), out.get("AbsTime"));
            } catch (Exception e) {
                callback.fail(new ClingResponse<>(null, e.getMessage()));
                return;
            }
            ClingResponse<PositionInfo> response = new ClingResponse<>(info, null);
            callback.receive(response);
            callback.success(response);
        });
    }

    public void getTransportInfo(ControlCallback<TransportInfo> callback) {
        run(callback, () -> {
            Map<String, String> out = invoke(ClingManager.AV_TRANSPORT, "GetTransportInfo", instance());
            return new TransportInfo(TransportState.valueOrNull(out.get("CurrentTransportState")),
                    TransportStatus.valueOrNull(out.get("CurrentTransportStatus")),
                    out.get("CurrentSpeed"));
        });
    }

    private interface Action<T> {
        T call() throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> void run(final ControlCallback callback, final Action<T> action) {
        ClingManager.getInstance().execute(() -> {
            T result;
            try {
                result = action.call();
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail(new ClingResponse<>(null, e.getMessage()));
                }
                return;
            }
            if (callback != null) {
                callback.success(new ClingResponse<>(result, null));
            }
        });
    }

    private static Map<String, String> instance() {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("InstanceID", "0");
        return args;
    }

    private static Map<String, String> invoke(String service, String action, Map<String, String> args)
            throws Exception {
        return ClingManager.getInstance().invoke(service, action, args);
    }

    private static String metadata(String url, String title) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>"
                + ClingUpnpService.escape(title == null ? "" : title)
                + "</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:*:*\">" + ClingUpnpService.escape(url) + "</res>"
                + "</item></DIDL-Lite>";
    }
}
