/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView
 * (com.google.android.youtube.player). initialize() answers, on the main thread, success with a
 * player that holds the video it is given; the view shows that video's id and whether it plays.
 * No video is streamed; the player has no controls, so style and fullscreen calls change nothing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView mVideoLabel;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoLabel = new TextView(context);
        mVideoLabel.setTextColor(Color.WHITE);
        mVideoLabel.setGravity(Gravity.CENTER);
        addView(mVideoLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private final class Player implements YouTubePlayer {
        private String mVideoId;
        private boolean mPlaying;

        @Override
        public void cueVideo(String videoId) {
            mVideoId = videoId;
            mPlaying = false;
            show();
        }

        @Override
        public void loadVideo(String videoId) {
            mVideoId = videoId;
            play();
        }

        @Override
        public void play() {
            mPlaying = mVideoId != null;
            show();
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public void release() {
            mVideoId = null;
            mPlaying = false;
            show();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        private void show() {
            mVideoLabel.setText(mVideoId == null ? "" : (mPlaying ? "Playing " : "Cued ") + mVideoId);
        }
    }
}
