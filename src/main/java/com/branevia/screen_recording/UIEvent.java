/*
 * Carries a string map on EventBus; the activity reads its "recv" entry.
 */
package com.branevia.screen_recording;

import java.util.Map;

public class UIEvent {
    Map<String, String> map = null;

    public UIEvent(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getmap() {
        return this.map;
    }
}
