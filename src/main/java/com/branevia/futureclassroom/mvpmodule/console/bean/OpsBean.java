/*
 * Holds two integer states, a switch state and a plug state, read and written through accessors
 * and stored as JSON by OpsBeanConvert.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

public class OpsBean {
    /**
     * Both states are primitives, so a JSON row lacking either key reads back as 0.
     */
    private int switch_state;
    private int plug_state;

    public int getSwitch_state() {
        return switch_state;
    }

    public void setSwitch_state(int switch_state) {
        this.switch_state = switch_state;
    }

    public int getPlug_state() {
        return plug_state;
    }

    public void setPlug_state(int plug_state) {
        this.plug_state = plug_state;
    }

    @Override
    public String toString() {
        return "OpsBean{" +
                "switch_state=" + switch_state +
                ", plug_state=" + plug_state +
                '}';
    }
}
