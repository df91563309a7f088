// Stand-in for DKPlayer (com.dueeeke.videoplayer, not served): the player's state listener.
package com.dueeeke.videoplayer.listener;

public interface OnVideoViewStateChangeListener {

    /** Screen mode changes (normal, full screen, tiny screen). */
    void onPlayerStateChanged(int playerState);

    /** Play state changes: 0 idle, 1 preparing ... */
    void onPlayStateChanged(int playState);
}
