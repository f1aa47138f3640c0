package com.jaltetix.designElements;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jaltetix.activity.PopupMediaActivity;
import com.jaltetix.customview.ProgressViewStub;

/**
 * The video popup: plays the video at the given URL, with playback controls, a progress overlay
 * while it loads.
 */
public final class PopupVideoImpl extends PopupMediaActivity {

    private ProgressViewStub mProgressViewStub;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after the video view is in, so the overlay lies above it
        mProgressViewStub.showProgress();
    }

    @Override
    public View getContentView() {
        mProgressViewStub = ProgressViewStub.create(mContentView);
        final VideoView videoView = new VideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(player -> {
            mProgressViewStub.hideProgress();
            videoView.start();
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            mProgressViewStub.hideProgress();
            // the VideoView then tells that the video cannot be played
            return false;
        });
        videoView.setVideoURI(Uri.parse(mURL));
        return videoView;
    }
}
