/*
 * Wraps one byte array as an EventBus event; the activity posts "Start projector" bytes this way.
 */
package com.branevia.screen_recording;

public class TcpEvent {
    byte[] data = null;

    public TcpEvent(byte[] data) {
        this.data = data;
    }

    byte[] getTcpEvent() {
        return this.data;
    }

}
