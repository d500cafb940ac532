/*
 * Reads control messages from the desktop in an endless loop, each a one-byte type followed by a
 * payload whose layout depends on the type. Input messages are consumed but have no effect; only
 * the two clipboard messages reach Device. A clipboard request is answered by handing the text to
 * the DeviceMessageSender, whose loop() writes it to the control socket, so reading here never
 * waits on a write. control() ends only by an IOException: end of stream, a failed read or an
 * unknown type.
 */
package com.branevia.screen_recording;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the control messages the desktop sends on the control socket. An ordinary app may not
 * inject input events into other apps, so the input messages (keys, text, touches, scrolls, panel,
 * power and rotation requests) are read and dropped; the clipboard requests are served.
 */
public class Controller {

    private static final int TYPE_INJECT_KEYCODE = 0;
    private static final int TYPE_INJECT_TEXT = 1;
    private static final int TYPE_INJECT_TOUCH_EVENT = 2;
    private static final int TYPE_INJECT_SCROLL_EVENT = 3;
    private static final int TYPE_BACK_OR_SCREEN_ON = 4;
    private static final int TYPE_EXPAND_NOTIFICATION_PANEL = 5;
    private static final int TYPE_COLLAPSE_NOTIFICATION_PANEL = 6;
    private static final int TYPE_GET_CLIPBOARD = 7;
    private static final int TYPE_SET_CLIPBOARD = 8;
    private static final int TYPE_SET_SCREEN_POWER_MODE = 9;
    private static final int TYPE_ROTATE_DEVICE = 10;

    /**
     * Sizes in bytes of the fixed payloads after the type byte; they must match the desktop's
     * layout, or each later type byte is read from the middle of a payload.
     */
    private static final int INJECT_KEYCODE_PAYLOAD_LENGTH = 9; // action, keycode, metastate
    private static final int INJECT_TOUCH_EVENT_PAYLOAD_LENGTH = 27; // action, pointer, position, pressure, buttons
    private static final int INJECT_SCROLL_EVENT_PAYLOAD_LENGTH = 20; // position, hscroll, vscroll
    private static final int SET_SCREEN_POWER_MODE_PAYLOAD_LENGTH = 1;

    private final Device device;
    private final DesktopConnection connection;
    private final DeviceMessageSender sender;

    public Controller(Device device, DesktopConnection connection) {
        this.device = device;
        this.connection = connection;
        sender = new DeviceMessageSender(connection);
    }

    public DeviceMessageSender getSender() {
        return sender;
    }

    public void control() throws IOException {
        DataInputStream input = connection.getControlInput();
        while (true) {
            int type = input.readUnsignedByte();
            switch (type) {
                case TYPE_INJECT_KEYCODE:
                    input.skipBytes(INJECT_KEYCODE_PAYLOAD_LENGTH);
                    break;
                // The text is read only to consume its length-prefixed payload.
                case TYPE_INJECT_TEXT:
                    readText(input);
                    break;
                case TYPE_INJECT_TOUCH_EVENT:
                    input.skipBytes(INJECT_TOUCH_EVENT_PAYLOAD_LENGTH);
                    break;
                case TYPE_INJECT_SCROLL_EVENT:
                    input.skipBytes(INJECT_SCROLL_EVENT_PAYLOAD_LENGTH);
                    break;
                case TYPE_SET_SCREEN_POWER_MODE:
                    input.skipBytes(SET_SCREEN_POWER_MODE_PAYLOAD_LENGTH);
                    break;
                case TYPE_BACK_OR_SCREEN_ON:
                case TYPE_EXPAND_NOTIFICATION_PANEL:
                case TYPE_COLLAPSE_NOTIFICATION_PANEL:
                case TYPE_ROTATE_DEVICE:
                    break;
                case TYPE_GET_CLIPBOARD:
                    String clipboardText = device.getClipboardText();
                    // A missing clipboard is answered with empty text, so the desktop still gets a
                    // reply, with length 0.
                    sender.pushClipboardText(clipboardText == null ? "" : clipboardText);
                    break;
                case TYPE_SET_CLIPBOARD:
                    device.setClipboardText(readText(input));
                    break;
                // The payload length of an unknown type is unknown, so reading can't go on.
                default:
                    throw new IOException("Unknown control message type: " + type);
            }
        }
    }

    /**
     * Reads a big-endian unsigned 2-byte length, then exactly that many bytes as UTF-8; for
     * example 00 02 followed by two bytes gives a 2-byte string, and a stream ending sooner throws
     * EOFException.
     */
    private static String readText(DataInputStream input) throws IOException {
        byte[] raw = new byte[input.readUnsignedShort()];
        input.readFully(raw);
        return new String(raw, StandardCharsets.UTF_8);
    }
}
