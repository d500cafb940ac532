// Stand-in for the ijkplayer-based video player view of com.dou361.ijkplayer (a player/renderer):
// only the members this app calls. It decodes nothing: it checks that the source answers, keeps
// play state, position and duration, and shows them in the player views of the hosting layout.
package com.dou361.ijkplayer.bean;

/** Posted on EventBus while casting: the user moved the player's seek bar to this position (ms). */
public class VideoProgressBean {
    private final int progress;

    public VideoProgressBean(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
