/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player)
 * with its nested types: the calls the app makes on a player. YouTubePlayerView makes the player.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /** Queues the video without playing it. */
    void cueVideo(String videoId);

    /** Queues the video and plays it. */
    void loadVideo(String videoId);

    void play();

    boolean isPlaying();

    void release();

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void addFullscreenControlFlag(int controlFlag);

    void setOnFullscreenListener(OnFullscreenListener listener);
}
