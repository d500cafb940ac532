// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.control.callback;

import com.branevia.android_upnp_clinglibrary.screen.entity.IResponse;

/** The outcome of one control action, called on the library's control thread. */
public interface ControlCallback<T> {
    void success(IResponse<T> response);

    void fail(IResponse<T> response);
}
