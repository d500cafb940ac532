/*
 * Empty marker event, posted on EventBus when a deselection renumbers the selection.
 */
package com.branevia.futureclassroom.mvpmodule.resource.selectres;

public class PreviewChangeEvent {
    public PreviewChangeEvent() {
    }
}
