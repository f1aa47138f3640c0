/*
 * Adapts the sound player to SoundCloud links. Its initialize override, called from the
 * SoundElement constructor, posts its work to run later. That work inflates the player, inserts a
 * SoundCloud icon, and then either reuses a stream URL already stored in the data or asks the
 * remote API for the track. The callback copies the title, the artist and a stream URL built with
 * the client ID string into the shared AudioElement, sets the stream, and starts playback when
 * isPlaying is already set. Failures and empty responses go to onError.
 */
package com.jaltetix.designElements.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.SoundCloudDo;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SoundCloudElement extends SoundElement {
    /**
     * This text appears in the state view through onPathIsNull while no stream path is set.
     */
    private String mBuffering;

    public SoundCloudElement(Context context) {
        super(context);
    }

    public SoundCloudElement(@NonNull Context context, @NonNull AudioElement soundData,
                             @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, soundData, sizeDetailBox);
        mBuffering = context.getString(R.string.audio_buffering);
    }

    @Override
    protected void initialize() {
        // initialize is called inside the superclass constructor, before this class's field
        // initialisers run, so soundCloudCallback would still be null there; posting defers the
        // work until construction has finished.
        post(() -> {
            // The audio data must also be an ActiveDataParent, or this cast throws.
            String link = ((ActiveDataParent) mAudioElementData).getLink();
            // With a null link nothing is inflated, and the element stays empty.
            if (link != null) {
                startViewInitialize();
                addSoundCloudIcon();
                // Here "attributes exist" means a non-empty stream URL, as the override below
                // defines it.
                if (!isExistsSongAttributes(mAudioElementData)) {
                    new RemoteApiManager().getSoundCloudTrackId(link).enqueue(soundCloudCallback);
                } else {
                    setStream(mAudioElementData.getStreamUrl());
                    updateAttributes();
                }
            }
        });
    }

    private Callback<SoundCloudDo> soundCloudCallback = new Callback<SoundCloudDo>() {
        @Override
        public void onResponse(Call<SoundCloudDo> call, Response<SoundCloudDo> response) {
            if (response != null && response.body() != null) {
                SoundCloudDo soundCloudDo = response.body();
                mAudioElementData.setTitle(soundCloudDo.getTitle());
                mAudioElementData.setArtist(soundCloudDo.getArtist());
                mAudioElementData.setStreamUrl(soundCloudDo.getStreamUrl(getContext().getString(R.string.sound_cloud_client_id)));
                setStream(mAudioElementData.getStreamUrl());
                updateAttributes();

                // This covers a click that arrived while the request was pending: the state text
                // switches to playing and playback starts on the new stream.
                if (isPlaying) {
                    mStateTextView.setText(mPlaying);
                    play();
                }
            } else {
                onError();
            }
        }

        @Override
        public void onFailure(Call<SoundCloudDo> call, Throwable t) {
            onError();
        }


    };

    @Override
    public boolean isExistsSongAttributes(AudioElement audioElement) {
        // This replaces the artist/title test, because for SoundCloud the stored stream URL is
        // what makes the API request unnecessary. Data with a title but no stream still triggers
        // the request.
        return !TextUtils.isEmpty(audioElement.getStreamUrl());
    }

    private void addSoundCloudIcon() {
        LinearLayout parent = mView.findViewById(R.id.icon_layout);
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.ic_soundcloud);
        // Integer division gives the padding; for example, mRealHeight 280 gives 20 on top and 11
        // at the bottom (280/24 = 11.67, truncated).
        int paddingTop = mRealHeight / 14;
        int paddingBottom = mRealHeight / 24;
        imageView.setPadding(0, paddingTop, 0, paddingBottom);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // Index 0 puts the icon before the other children of icon_layout.
        parent.addView(imageView, 0, params);
    }

    @Override
    protected void onPathIsNull() {
        mStateTextView.setText(mBuffering);
    }
}
