/*
 * Plays one audio stream for a media element through a single MediaPlayer that is created on the
 * first play and prepared asynchronously. Two flags meet here: play starts at once if preparation
 * is already done, and onPrepared starts only if play is still wanted, so a pause during
 * preparation keeps the player silent. While playing, a handler reports the position every 300 ms
 * to the subclass through its abstract hooks. Completion, errors, a hidden page and onPause all
 * release the player, so the next play builds a fresh one.
 */
package com.jaltetix.designElements.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.utils.NetworkUtils;

public abstract class AudioPlayableElement extends MediaElement implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Interval between progress callbacks while playing; it is also the delay before the first
     * callback after a start.
     */
    private static final int PROGRESS_UPDATE_TIME_MILLI = 300;

    /**
     * Read only when a new player is built, so a change takes effect after the current player is
     * released. A null value sends play to onPathIsNull instead of creating a player.
     */
    protected String mPath;

    private MediaPlayer mMediaPlayer;

    private AudioCallBack mAudioCallBack;

    /**
     * True from play until pause; onPrepared reads it to decide whether to start once preparation
     * finishes.
     */
    private boolean stateIsStarted;

    /**
     * Set by onPrepared and cleared on release, so start is only ever called on a prepared player.
     */
    private boolean isPrepared;

    private Handler mHandler = new Handler();

    public AudioPlayableElement(Context context) {
        super(context);
    }

    public AudioPlayableElement(@NonNull Context context, @NonNull AudioElement activeData, @NonNull SizeDetailBox sizeDetailBox) {
        super(context, (ActiveDataParent) activeData, sizeDetailBox);
    }


    /**
     * Only stores the path; an existing player keeps its old source until it is released.
     */
    protected void setStream(String url) {
        mPath = url;
    }

    /**
     * setAudioCallBack must have been called first, since the callback runs before anything else.
     * An existing player resumes, or starts once its prepare ends; without a path, onPathIsNull runs
     * on a later pass of the view's queue.
     */
    protected void play() {
        mAudioCallBack.playAction(this);

        stateIsStarted = true;
        if (mMediaPlayer != null) {
            if (isPrepared) startMediaPlayer();
        } else if (mPath == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    onPathIsNull();
                }
            });
        } else {
            initializeMediaPlayer();
        }
    }

    /**
     * Clears the wish to play first, so a prepare still in flight will not start playback. The
     * player itself is paused only if it is playing.
     */
    protected void pause() {
        stateIsStarted = false;
        pauseMediaPlayer();
    }

    /**
     * Any exception from creation, setDataSource or the setup calls goes to errorPlaying, which
     * releases the half-built player. Preparation then finishes in onPrepared or fails in onError.
     */
    private void initializeMediaPlayer() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            errorPlaying();
        }
    }

    /**
     * Empty hook run when play is called with no path; subclasses may override it.
     */
    protected void onPathIsNull() {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        if (stateIsStarted) startMediaPlayer();
    }


    /**
     * Reports the duration to the subclass before starting, then schedules the first progress
     * tick.
     */
    private void startMediaPlayer() {
        songDuration(mMediaPlayer.getDuration());
        mMediaPlayer.start();
        mHandler.postDelayed(mProgressUpdateRunnable, PROGRESS_UPDATE_TIME_MILLI);
    }

    private void pauseMediaPlayer() {
        if (isMediaPlaying()) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mProgressUpdateRunnable);
        }
    }

    /**
     * The prepared listener is detached first, so a prepare still in flight does not reach
     * onPrepared. Clearing the field and isPrepared makes the next play create a new player.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mHandler.removeCallbacks(mProgressUpdateRunnable);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPrepared = false;
        }
    }

    @Override
    public void onPause(int pageposition) {
        super.onPause(pageposition);
        setForceStop();
    }

    /**
     * Tells the subclass playback stopped, then releases the player; stateIsStarted is left as it
     * was.
     */
    public void setForceStop() {
        onPlayerStateIsStopped();
        releaseMediaPlayer();
    }

    /**
     * The no-connection snackbar is anchored on the parent, which this cast expects to be a View.
     */
    private void errorPlaying() {
        onError();
        releaseMediaPlayer();
        if (!NetworkUtils.isConnected()) {
            Snackbar.make((View) getParent(), R.string.noinet_description, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
    }

    /**
     * Hiding the page stops and releases playback; showing it again does not resume playback.
     */
    @Override
    protected void onChangePageVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
        if (!toIsVisible) {
            setForceStop();
        }
    }


    public interface AudioCallBack {
        void playAction(AudioPlayableElement audioPlayableElement);
    }

    /**
     * Releases the player at the end of the stream, so the next play prepares the source again
     * from its start.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setForceStop();
        onPlayerStateIsStopped();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        errorPlaying();
        return true;
    }

    public boolean isMediaPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Reports the position and reschedules itself until pauseMediaPlayer or releaseMediaPlayer
     * removes it from the handler.
     */
    private Runnable mProgressUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            currentPosition(mMediaPlayer.getCurrentPosition());
            mHandler.postDelayed(mProgressUpdateRunnable, PROGRESS_UPDATE_TIME_MILLI);
        }
    };

    public void setAudioCallBack(AudioCallBack audioCallBack) {
        mAudioCallBack = audioCallBack;
    }

    /**
     * Receives the playback position in milliseconds, taken from getCurrentPosition.
     */
    abstract void currentPosition(int position);

    abstract void songDuration(int duration);

    abstract void onError();

    abstract void onPlayerStateIsStopped();
}
