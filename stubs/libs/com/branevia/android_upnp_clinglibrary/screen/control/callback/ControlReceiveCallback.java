// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.control.callback;

import com.branevia.android_upnp_clinglibrary.screen.entity.IResponse;

/** For actions that return data: receive gets the data, then success; or fail. */
public interface ControlReceiveCallback {
    void receive(IResponse<?> response);

    void success(IResponse<?> response);

    void fail(IResponse<?> response);
}
