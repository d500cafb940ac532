/*
 * Holds the settings of one sharing session as plain fields with no checks, left at 0, false or
 * null until set.
 */
package com.branevia.screen_recording;

import android.graphics.Rect;

/**
 * Settings of one screen-sharing session.
 */
public class Options {
    /**
     * Device scales the video down so its larger side is at most this, and leaves it unscaled when
     * it is 0 or less.
     */
    private int maxSize;
    private int bitRate;
    private boolean tunnelForward;
    /**
     * Null means the whole screen; Device also falls back to the whole screen when the crop lies
     * outside it.
     */
    private Rect crop;
    private boolean sendFrameMeta; // send PTS so that the client may record properly
    private boolean control;

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public boolean isTunnelForward() {
        return tunnelForward;
    }

    public void setTunnelForward(boolean tunnelForward) {
        this.tunnelForward = tunnelForward;
    }

    public Rect getCrop() {
        return crop;
    }

    public void setCrop(Rect crop) {
        this.crop = crop;
    }

    public boolean getSendFrameMeta() {
        return sendFrameMeta;
    }

    public void setSendFrameMeta(boolean sendFrameMeta) {
        this.sendFrameMeta = sendFrameMeta;
    }

    public boolean getControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }
}
