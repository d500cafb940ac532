package com.branevia.screen_recording;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The two sockets of a sharing session with the desktop receiver (port 58460): the video socket,
 * which starts with the device meta (name on 64 bytes, then video width and height on 2 bytes each)
 * and then carries the encoded screen, and the control socket, which carries control messages from
 * the desktop and device messages (the clipboard) to it.
 * Without tunnel forwarding the phone connects to the desktop; with it, the phone listens and the
 * desktop connects (the video socket first, which gets a dummy byte).
 */
public final class DesktopConnection implements Closeable {

    public static final int PORT = 58460;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int DEVICE_NAME_FIELD_LENGTH = 64;
    private static final int TYPE_CLIPBOARD = 0;
    private static final int CLIPBOARD_TEXT_MAX_LENGTH = 4093; // 4096 - 1 (type) - 2 (length)

    private final Socket videoSocket;
    private final OutputStream videoStream;
    private final Socket controlSocket;
    private final DataInputStream controlInput;
    private final OutputStream controlOutput;

    private DesktopConnection(Socket videoSocket, Socket controlSocket) throws IOException {
        this.videoSocket = videoSocket;
        this.controlSocket = controlSocket;
        videoStream = videoSocket.getOutputStream();
        controlInput = new DataInputStream(controlSocket.getInputStream());
        controlOutput = controlSocket.getOutputStream();
    }

    private static Socket connect(String ip) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT_MS);
        return socket;
    }

    public static DesktopConnection open(Device device, String ip, boolean tunnelForward) throws IOException {
        Socket videoSocket;
        Socket controlSocket;
        if (tunnelForward) {
            try (ServerSocket serverSocket = new ServerSocket(PORT)) {
                videoSocket = serverSocket.accept();
                try {
                    // send one byte so the client may read() to detect a connection error
                    videoSocket.getOutputStream().write(0);
                    controlSocket = serverSocket.accept();
                } catch (IOException e) {
                    videoSocket.close();
                    throw e;
                }
            }
        } else {
            videoSocket = connect(ip);
            try {
                controlSocket = connect(ip);
            } catch (IOException e) {
                videoSocket.close();
                throw e;
            }
        }
        DesktopConnection connection = new DesktopConnection(videoSocket, controlSocket);
        try {
            connection.sendDeviceMeta(Device.getDeviceName(), device.getVideoWidth(), device.getVideoHeight());
        } catch (IOException e) {
            connection.close();
            throw e;
        }
        return connection;
    }

    @Override
    public void close() throws IOException {
        videoSocket.close();
        controlSocket.close();
    }

    public boolean isClosed() {
        return videoSocket.isClosed() || controlSocket.isClosed();
    }

    private void sendDeviceMeta(String deviceName, int width, int height) throws IOException {
        byte[] buffer = new byte[DEVICE_NAME_FIELD_LENGTH + 4];

        byte[] deviceNameBytes = deviceName.getBytes(StandardCharsets.UTF_8);
        int len = StringUtils.getUtf8TruncationIndex(deviceNameBytes, DEVICE_NAME_FIELD_LENGTH - 1);
        System.arraycopy(deviceNameBytes, 0, buffer, 0, len);
        // byte[] are always 0-initialized in java, no need to set '\0' explicitly

        buffer[DEVICE_NAME_FIELD_LENGTH] = (byte) (width >> 8);
        buffer[DEVICE_NAME_FIELD_LENGTH + 1] = (byte) width;
        buffer[DEVICE_NAME_FIELD_LENGTH + 2] = (byte) (height >> 8);
        buffer[DEVICE_NAME_FIELD_LENGTH + 3] = (byte) height;
        videoStream.write(buffer);
        videoStream.flush();
    }

    /** Where the encoded screen is written. */
    public OutputStream getVideoFd() {
        return videoStream;
    }

    public DataInputStream getControlInput() {
        return controlInput;
    }

    /** Sends the clipboard text as a device message: type, length on 2 bytes, UTF-8 text. */
    public void sendClipboardText(String text) throws IOException {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        int len = StringUtils.getUtf8TruncationIndex(raw, CLIPBOARD_TEXT_MAX_LENGTH);
        byte[] message = new byte[3 + len];
        message[0] = TYPE_CLIPBOARD;
        message[1] = (byte) (len >> 8);
        message[2] = (byte) len;
        System.arraycopy(raw, 0, message, 3, len);
        synchronized (controlOutput) {
            controlOutput.write(message);
            controlOutput.flush();
        }
    }
}
