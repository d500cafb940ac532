// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.entity;

/** An action's result: the answer on success, or the failure message. */
public class ClingResponse<T> implements IResponse<T> {
    private final T response;
    private final String message;

    public ClingResponse(T response, String message) {
        this.response = response;
        this.message = message;
    }

    @Override
    public T getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "ClingResponse{response=" + response + ", message=" + message + "}";
    }
}
