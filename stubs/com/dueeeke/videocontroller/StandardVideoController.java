// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller, not served): shows the thumb, the play-count
// text and a play button; the button starts the VideoView it controls.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;

public class StandardVideoController extends FrameLayout {

    private final ImageView thumb;
    private final ImageView playButton;
    private final TextView textPlayNum;
    private VideoView mMediaPlayer;

    public StandardVideoController(Context context) {
        super(context);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setContentDescription("play");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textPlayNum = new TextView(context);
        textPlayNum.setTextColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textPlayNum.setPadding(padding, padding, padding, padding);
        addView(textPlayNum, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public ImageView getThumb() {
        return thumb;
    }

    public TextView getText_play_num() {
        return textPlayNum;
    }

    /** Set by VideoView.setVideoController. */
    public void setMediaPlayer(VideoView mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /** Idle (0) shows the thumb and the play button; any other state hides them. */
    public void setPlayState(int playState) {
        // Only idle and non-idle are told apart, unlike the library's controller, which shows its
        // own views for preparing, playing, paused, error and the other states.
        int visibility = playState == 0 ? VISIBLE : GONE;
        thumb.setVisibility(visibility);
        playButton.setVisibility(visibility);
    }
}
