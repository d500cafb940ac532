// Stand-in for com.branevia.android_upnp_clinglibrary (the maker's DLNA casting library, built on
// Cling): only the members this app calls. It finds MediaRenderers with an SSDP search and drives
// them with UPnP AVTransport/RenderingControl SOAP actions over HTTP.
package com.branevia.android_upnp_clinglibrary.screen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.registry.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bound UPnP service: holds the registry of devices found, searches the network for them
 * (SSDP M-SEARCH) and invokes their actions (SOAP over HTTP).
 *
 * The search goes to the "host:port" in the system property {@value #SEARCH_ADDRESS_PROPERTY}, by
 * default this machine's SSDP port (127.0.0.1:1900): on these machines only loopback may be
 * reached, so the SSDP multicast group is never addressed.
 */
public class ClingUpnpService extends Service {
    public static final String SEARCH_ADDRESS_PROPERTY = "cling.search.address";
    private static final String SSDP_ADDRESS = "127.0.0.1:1900";
    private static final int SEARCH_WINDOW_MS = 1500;

    private final LocalBinder mBinder = new LocalBinder();
    private final Registry mRegistry = new Registry();

    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public Registry getRegistry() {
        return mRegistry;
    }

    /** Searches for devices of this type in the background; each one found enters the registry. */
    public void search(final String searchTarget) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                doSearch(searchTarget);
            }
        }, "cling-search");
        t.setDaemon(true);
        t.start();
    }

    private void doSearch(String searchTarget) {
        // Cling's own search multicasts the M-SEARCH to the SSDP group and also registers devices
        // from their NOTIFY announcements. This stub sends one M-SEARCH to the single host and
        // port taken from the property. It registers only the 200 replies that carry a LOCATION
        // and arrive within SEARCH_WINDOW_MS.
        String address = System.getProperty(SEARCH_ADDRESS_PROPERTY, SSDP_ADDRESS);
        int colon = address.lastIndexOf(':');
        Set<String> locations = new LinkedHashSet<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress host = InetAddress.getByName(address.substring(0, colon));
            int port = Integer.parseInt(address.substring(colon + 1));
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + SSDP_ADDRESS + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\n"
                    + "ST: " + searchTarget + "\r\n\r\n";
            byte[] data = request.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, host, port));
            long end = System.currentTimeMillis() + SEARCH_WINDOW_MS;
            byte[] buf = new byte[2048];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String reply = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String location = header(reply, "LOCATION");
                if (reply.startsWith("HTTP/1.1 200") && location != null) {
                    locations.add(location);
                }
            }
        } catch (IOException | RuntimeException e) {
            return;
        }
        for (String location : locations) {
            try {
                // A device entered here stays until removeAllDevices. Cling's registry also drops
                // a remote device when its max-age runs out or it sends a byebye, and then calls
                // deviceRemoved.
                mRegistry.addDevice(readDescription(location));
            } catch (IOException e) {
                // A device whose description cannot be read is skipped.
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static Device readDescription(String location) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        String xml;
        try {
            xml = read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
        Map<String, String> controlUrls = new HashMap<>();
        // The description is read with regular expressions on literal tag names, unlike Cling,
        // which parses it with an XML parser. A tag with a namespace prefix or attributes is not
        // matched here.
        Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String type = tag(m.group(1), "serviceType");
            String control = tag(m.group(1), "controlURL");
            if (type != null && control != null) {
                controlUrls.put(type, new URL(new URL(location), control).toString());
            }
        }
        String udn = tag(xml, "UDN");
        return new Device(udn == null ? location : udn, tag(xml, "deviceType"),
                new DeviceDetails(tag(xml, "friendlyName")), controlUrls);
    }

    /**
     * Invokes one action of the device's service of this type and returns its output arguments.
     * Throws IOException when the device cannot be reached or answers with a UPnP error.
     */
    public static Map<String, String> invoke(Device device, String serviceType, String action,
                                             Map<String, String> args) throws IOException {
        String controlUrl = device.findControlUrl(serviceType);
        if (controlUrl == null) {
            throw new IOException("device has no " + serviceType);
        }
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (Map.Entry<String, String> arg : args.entrySet()) {
            body.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                    .append("</").append(arg.getKey()).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        HttpURLConnection conn = (HttpURLConnection) new URL(controlUrl).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        conn.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                InputStream err = conn.getErrorStream();
                String xml = err == null ? "" : read(err);
                // A failed action surfaces as an IOException carrying the HTTP status and
                // errorDescription. Cling reports it as an ActionException holding the UPnP error
                // code.
                throw new IOException(action + " failed: " + code + " " + tag(xml, "errorDescription"));
            }
            String xml = read(conn.getInputStream());
            Matcher m = Pattern.compile("<u:" + action + "Response[^>]*>(.*?)</u:" + action + "Response>",
                    Pattern.DOTALL).matcher(xml);
            Map<String, String> out = new LinkedHashMap<>();
            if (m.find()) {
                Matcher arg = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(1));
                while (arg.find()) {
                    out.put(arg.group(1), unescape(arg.group(2)));
                }
            }
            return out;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
