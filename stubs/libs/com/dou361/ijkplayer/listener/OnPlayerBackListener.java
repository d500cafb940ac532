// Stand-in for the ijkplayer-based video player view of com.dou361.ijkplayer (a player/renderer):
// only the members this app calls. It decodes nothing: it checks that the source answers, keeps
// play state, position and duration, and shows them in the player views of the hosting layout.
package com.dou361.ijkplayer.listener;

/** The player's back button was pressed. */
public interface OnPlayerBackListener {
    void onPlayerBack();
}
