package com.branevia.screen_recording;

import java.io.IOException;

/**
 * Sends the device messages (the clipboard text asked for by the desktop) on the control socket,
 * from its own thread; loop() ends with an IOException once the connection is closed.
 */
public final class DeviceMessageSender {

    private static final long CLOSED_CHECK_INTERVAL_MS = 500;

    private final DesktopConnection connection;

    private String clipboardText;

    public DeviceMessageSender(DesktopConnection connection) {
        this.connection = connection;
    }

    public synchronized void pushClipboardText(String text) {
        clipboardText = text;
        notify();
    }

    public void loop() throws IOException, InterruptedException {
        while (true) {
            String text;
            synchronized (this) {
                while (clipboardText == null) {
                    if (connection.isClosed()) {
                        throw new IOException("Connection closed");
                    }
                    wait(CLOSED_CHECK_INTERVAL_MS);
                }
                text = clipboardText;
                clipboardText = null;
            }
            connection.sendClipboardText(text);
        }
    }
}
