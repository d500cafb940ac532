// Stand-in for the Cling UPnP/DLNA library (org.fourthline.cling): only the types and members the
// app and the com.branevia.android_upnp_clinglibrary stand-in use.
package org.fourthline.cling.support.model;

/** The renderer's answer to GetPositionInfo: times as "HH:MM:SS". */
public class PositionInfo {
    private final String trackDuration;
    private final String relTime;
    private final String absTime;

    public PositionInfo(String trackDuration, String relTime, String absTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    /** Length of the current track. */
    public String getTrackDuration() {
        return trackDuration;
    }

    /** Position within the current track. */
    public String getRelTime() {
        return relTime;
    }

    /** Position from the start of the media. */
    public String getAbsTime() {
        return absTime;
    }

    @Override
    public String toString() {
        return "(PositionInfo) Track duration: " + trackDuration + " RelTime: " + relTime + " AbsTime: " + absTime;
    }
}
