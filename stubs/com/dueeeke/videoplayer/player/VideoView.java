// Stand-in for DKPlayer (com.dueeeke.videoplayer, not served). A video player is a renderer, so this one
// renders nothing: it holds the url and the controller, and tells the listener the play state when it is
// started (1, preparing) and released (0, idle).
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;

public class VideoView extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;

    private String mUrl;
    private StandardVideoController mVideoController;
    private OnVideoViewStateChangeListener mListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVideoController(StandardVideoController controller) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        mListener = listener;
    }

    public void start() {
        // Only reports preparing: nothing is loaded from mUrl and no later state follows, unlike
        // the library's player, which prepares and plays the url.
        setPlayState(STATE_PREPARING);
    }

    public void release() {
        setPlayState(STATE_IDLE);
    }

    private void setPlayState(int playState) {
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        if (mListener != null) {
            mListener.onPlayStateChanged(playState);
        }
    }
}
