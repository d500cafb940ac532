// Stand-in for the ijkplayer-based video player view of com.dou361.ijkplayer (a player/renderer):
// only the members this app calls. It decodes nothing: it checks that the source answers, keeps
// play state, position and duration, and shows them in the player views of the hosting layout.
package com.dou361.ijkplayer.bean;

/** Posted on EventBus while casting: the user pressed play (1) or pause (0). */
public class VideoPauseControlBean {
    private final int palyType;

    public VideoPauseControlBean(int palyType) {
        this.palyType = palyType;
    }

    public int getPalyType() {
        return palyType;
    }
}
