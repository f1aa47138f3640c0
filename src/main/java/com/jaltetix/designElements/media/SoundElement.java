/*
 * Plays an audio element inside an inflated sound_layout that shows the artist, the title, a state
 * text, a play/pause button and a progress bar. The constructor loads the state strings and calls
 * initialize. initialize builds the views and sets the stream only when a stream URL exists, then
 * shows the artist and title from the data or, when both are empty, extracts them from the stream
 * through SongAttributesGetter. AudioPlayableElement callbacks move the progress bar and reset the
 * button and text on stop or error. Each click toggles between play and pause.
 */
package com.jaltetix.designElements.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.SongAttributesGetter;
import com.jaltetix.utils.NetworkUtils;

public class SoundElement extends AudioPlayableElement {


    protected String mPlaying;
    protected TextView mStateTextView;
    protected View mView;


    private TextView mArtist;
    private TextView mSongName;
    private ProgressBar mProgressBar;
    /**
     * This follows the button state: a click sets it before playback starts, and stop or error
     * clears it.
     */
    protected boolean isPlaying;
    private String mPaused;
    private String mClickToPlay;
    private String mError;
    private ImageView mButton;
    protected AudioElement mAudioElementData;

    public SoundElement(Context context) {
        super(context);
    }

    public SoundElement(@NonNull Context context, @NonNull AudioElement audioElementData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, audioElementData, sizeDetailBox);
        mAudioElementData = audioElementData;
        mClickToPlay = context.getString(R.string.audio_click_to_play);
        mPlaying = context.getString(R.string.audio_playing);
        mPaused = context.getString(R.string.audio_paused);
        mError = context.getString(R.string.error);
        // Because this runs inside the constructor, a subclass override executes before that
        // subclass's own field initialisers have run.
        initialize();
    }

    protected void initialize() {
        String streamUrl = mAudioElementData.getStreamUrl();
        // With an empty stream URL nothing is inflated, so the view fields stay null and the
        // element shows nothing.
        if (!TextUtils.isEmpty(streamUrl)) {
            startViewInitialize();
            setStream(streamUrl);
            if (!isExistsSongAttributes(mAudioElementData)) {
                startRetrieveAction(streamUrl, mAudioElementData);
            } else {
                updateAttributes();
            }
        }
    }

    protected void startViewInitialize() {
        // Passing this as the root attaches the layout to the element, and inflate then returns
        // that root, so mView is the element itself.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.sound_layout, this);
        mProgressBar = mView.findViewById(R.id.progressBar);
        mArtist = mView.findViewById(R.id.artist_textview);
        mSongName = mView.findViewById(R.id.song_name_textview);
        mStateTextView = mView.findViewById(R.id.state_textview);
        mButton = mView.findViewById(R.id.button_imageview);

        // The division is on ints before the conversion to float, so 280 and 290 both give 20;
        // setTextSize(float) treats the value as sp.
        float textSize = mRealHeight / 14;
        mArtist.setTextSize(textSize);
        mSongName.setTextSize(textSize);
        mStateTextView.setTextSize(textSize);
    }

    protected void updateAttributes() {
        // The views exist only after startViewInitialize, and attribute callbacks may arrive
        // regardless, hence the null check.
        if (mArtist != null && mSongName != null) {
            mArtist.setText(mAudioElementData.getArtist());
            mSongName.setText(mAudioElementData.getTitle());
        }
    }

    public boolean isExistsSongAttributes(AudioElement soundData) {
        // Either field is enough; only when both are empty is extraction from the stream started.
        return !TextUtils.isEmpty(soundData.getArtist()) || !TextUtils.isEmpty(soundData.getTitle());
    }

    protected void startRetrieveAction(final String path, AudioElement audioElementData) {
        // When offline no extraction is tried, and the artist and title stay blank.
        if (NetworkUtils.isConnected()) {
            SongAttributesGetter.extract(path, audioElementData, new SongAttributesGetter.CallBack() {
                @Override
                public void setAttributesEvent(AudioElement dto) {
                    // updateAttributes reads mAudioElementData, not dto, so new values show only
                    // when the extractor filled the object passed in.
                    if (dto != null) {
                        updateAttributes();
                    }
                }

            });
        }
    }


    @Override
    void onPlayerStateIsStopped() {
        // The progress bar is always reset, but the button and text change only if it was playing,
        // so a stop after a pause keeps the paused text.
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
        if (isPlaying) {
            isPlaying = false;
            mButton.setImageResource(R.drawable.ic_play);
            mStateTextView.setText(mClickToPlay);
        }
    }

    @Override
    void onError() {
        isPlaying = false;
        mButton.setImageResource(R.drawable.ic_play);
        mProgressBar.setProgress(0);
        mStateTextView.setText(mError);
    }



    @Override
    void songDuration(int duration) {
        // The maximum uses the same units as the positions later passed to currentPosition.
        mProgressBar.setMax(duration);
    }

    @Override
    void currentPosition(int currentPosition) {
        mProgressBar.setProgress(currentPosition);
    }

    @Override
    public void clickEvent(int x, int y) {
        // Each click flips isPlaying and swaps the icon and state text to match.
        if (!isPlaying) {
            isPlaying = true;
            play();
            mButton.setImageResource(R.drawable.ic_pause);
            mStateTextView.setText(mPlaying);
        } else {
            isPlaying = false;
            pause();
            mButton.setImageResource(R.drawable.ic_play);
            mStateTextView.setText(mPaused);
        }
    }


}
