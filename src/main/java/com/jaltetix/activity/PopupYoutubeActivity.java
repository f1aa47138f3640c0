/*
 * Shows a single YouTube video in a full-screen popup using the YouTube player API. launch passes
 * the video value as an intent extra, and onCreate reads it back, showing a toast and finishing if
 * it is missing or empty. onCreate then sets up a close control, starts player initialization with
 * the API key from resources and makes background taps close the popup. Initialization reports
 * back through onInitializationSuccess, which stores the player and starts the video, or through
 * onInitializationFailure, whose recovery dialog result restarts initialization. Close controls
 * are shown only in portrait and are recomputed on each configuration change.
 */
package com.jaltetix.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jaltetix.R;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

/**
 * {@code PopupYoutubeActivity} allows to play youtube video by default youtube player.
 */
public final class PopupYoutubeActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    /**
     * Extra key shared by launch, which writes the value, and onCreate, which reads it.
     */
    private static final String URL_KEY = "url";
    /**
     * Request code of the player's recovery dialog; onActivityResult retries initialization
     * whenever this code comes back, whatever the result code is.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private static final String YOUTUBE_ERROR_TEXT = "Youtube Error: video URL not found";
    @Nullable
    private ImageButton mCompatCloseBtn;
    @Nullable
    private Toolbar mToolbar;
    @Nullable
    private YouTubePlayer mYoutubePlayer;
    @Nullable
    private String mYoutubeKey;
    @Nullable
    private String mYoutubeVideoURL;

    /**
     * Static method will start provided activity with provided params.
     *
     * @param context Activity context.
     * @param url     Url that should be opened on the link click.
     */
    public static void launch(Context context, String url) {
        // With a null context launch does nothing and no activity starts.
        if (context != null) {
            final Intent youtubeIntent = new Intent(context, PopupYoutubeActivity.class);
            youtubeIntent.putExtra(URL_KEY, url);
            context.startActivity(youtubeIntent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_youtube_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mYoutubeVideoURL = extras.getString(URL_KEY);
            if (TextUtils.isEmpty(mYoutubeVideoURL)) {
                showErrorMessage(YOUTUBE_ERROR_TEXT);
                // finish only schedules closing, so the rest of onCreate below still runs,
                // including player initialization.
                finish();
            }
        } else {
            showErrorMessage(YOUTUBE_ERROR_TEXT);
            finish();
        }
        // Hides the status bar so the player window covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mYoutubeKey = getString(R.string.youtube_api_key);
        setupToolbar();
        initYoutube();
        setBackgroundCloseAction();
        showHideCloseButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            initYoutube();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        if (item.getItemId() == android.R.id.home) {
            closeDialog();
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showHideCloseButtons();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        final YouTubePlayer youTubePlayer,
                                        boolean wasRestored) {
        // Kept so closeDialog can release the player.
        mYoutubePlayer = youTubePlayer;
        // When the player has restored its own state, the video is not cued or loaded again.
        if (!wasRestored) {
            youTubePlayer.cueVideo(mYoutubeVideoURL);
            // cueVideo prepares the video without playing it; loadVideo right after loads it and
            // starts playback.
            youTubePlayer.loadVideo(mYoutubeVideoURL);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            youTubePlayer.setShowFullscreenButton(true);
            youTubePlayer.addFullscreenControlFlag(2);
            // Playback is resumed each time the player switches into or out of fullscreen.
            youTubePlayer.setOnFullscreenListener(isFullscreen -> youTubePlayer.play());
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // A recoverable error shows the API's own dialog under RECOVERY_DIALOG_REQUEST; any other
        // error only shows a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            showErrorMessage("Youtube Error:" + errorReason.toString());
        }
    }

    private void initYoutube() {
        @Nullable YouTubePlayerView youtubePlayerView =
                findViewById(R.id.youtube_player);
        // With no player view or an empty key nothing is initialized and only a log line is
        // written, so neither initialization callback arrives.
        if (youtubePlayerView != null && !TextUtils.isEmpty(mYoutubeKey)) {
            youtubePlayerView.setBackgroundColor(Color.BLACK);
            youtubePlayerView.initialize(mYoutubeKey, this);
        } else {
            LogUtils.e("Error! Youtube API Key or Youtube player view are not found!");
        }
    }

    private void setupToolbar() {
        // From API 21 the toolbar becomes the action bar, with a close icon as its up button,
        // which onOptionsItemSelected routes to closeDialog through android.R.id.home. Older
        // versions use a separate close button instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar = findViewById(R.id.toolbar);
            mToolbar.setTitle("");
            setActionBar(mToolbar);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            }
        } else {
            mCompatCloseBtn = findViewById(R.id.close_btn);
            mCompatCloseBtn.setOnClickListener(v -> closeDialog());
        }
    }

    protected void setBackgroundCloseAction() {
        final FrameLayout contentBackground = findViewById(R.id.popup_dialog);
        if (contentBackground != null) {
            contentBackground.setOnClickListener(v -> closeDialog());
        }
    }

    private void closeDialog() {
        if (mYoutubePlayer != null && mYoutubePlayer.isPlaying()) {
            mYoutubePlayer.release();
        }
        finish();
    }

    private void showHideCloseButtons() {
        // In landscape the toolbar is hidden and its height set to 0 so it takes no space; in
        // portrait it gets the action bar height.
        final int visibleFlag = DeviceUtils.isPortrait(this) ? View.VISIBLE : View.GONE;
        if (mToolbar != null) {
            mToolbar.setVisibility(visibleFlag);
            mToolbar.getLayoutParams().height = (visibleFlag == View.VISIBLE)
                    ? DeviceMetricsUtils.getActionBarHeight() : 0;
        } else if (mCompatCloseBtn != null) {
            mCompatCloseBtn.setVisibility(visibleFlag);
        }
    }

    private void showErrorMessage(String message) {
        // The message is inserted into the error_youtube_player format string, and the raw message
        // is also logged.
        final String errorMsg = String.format(getString(R.string.error_youtube_player), message);
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        LogUtils.i(message);
    }
}
