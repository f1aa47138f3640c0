/*
 * Shows a Vimeo element as a fitted thumbnail with a play button layered above it. When the data
 * has no thumbnail URL, the constructor asks the remote API for the video's attributes. The
 * callback parses the JSON body into a metadata list, writes the first entry's large thumbnail URL
 * back into the shared VimeoActiveData, and loads it. Data that already holds a URL is loaded at
 * once. A click checks connectivity and then hands the video link to VimeoManager.
 */
package com.jaltetix.designElements.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.VimeoActiveData;
import com.jaltetix.data.magazinedata.activedata.VimeoVideoMetaData;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.VimeoManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class InlineVimeo extends MediaElement {

    private VimeoActiveData mVimeoData;
    private ImageView mThumbnail;
    /**
     * Stays blank until a thumbnail bitmap arrives, so the play icon appears only together with
     * the image.
     */
    private ImageView mPlayButton;

    public InlineVimeo(Context context) {
        super(context);
    }

    public InlineVimeo(Context context, @NonNull VimeoActiveData activeDataParent, MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeDataParent, sizeDetailBox);
        // The image views are created first, so they already exist when any Glide result lands.
        createThumbnail();
        mVimeoData = activeDataParent;
        String thumbnailURL = activeDataParent.getThumbnailURL();
        if (TextUtils.isEmpty(thumbnailURL)) {
            // vimeoCallback is a field initialiser, so it is already set when this constructor
            // body runs after super; the request is asynchronous and the thumbnail appears later.
            new RemoteApiManager().getVimeoAttributes(mVimeoData.getVimeoRequestURL()).enqueue(vimeoCallback);
        } else {
            setThumbnail();
        }
    }

    private void createThumbnail() {
        mThumbnail = new ImageView(getContext());
        mPlayButton = new ImageView(getContext());

        // FIT_CENTER scales the thumbnail to fit the element, while CENTER keeps the play icon at
        // its natural size.
        mThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPlayButton.setScaleType(ImageView.ScaleType.CENTER);

        addView(mThumbnail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added second, so the play button is drawn above the thumbnail.
        addView(mPlayButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private Callback<String> vimeoCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (response != null && response.body() != null) {
                // The anonymous TypeToken subclass keeps the generic List<VimeoVideoMetaData> type
                // for Gson, so the body is read as a JSON array.
                Type type = new TypeToken<List<VimeoVideoMetaData>>() {
                }.getType();

                ArrayList<VimeoVideoMetaData> vimeoMetaDataList = new Gson().fromJson(response.body(), type);
                // A null parse or an empty array leaves the element without a thumbnail and
                // without a play icon.
                if (vimeoMetaDataList == null || vimeoMetaDataList.isEmpty()) {
                    return;
                }
                // Only the first entry is used; with a two-item array, the first item's large
                // thumbnail is shown.
                VimeoVideoMetaData vimeoMetaData = vimeoMetaDataList.get(0);

                String vimeoThumbnailPath = vimeoMetaData.getThumbnailLarge();
                // It is written into the data object because setThumbnail reads the URL from
                // mVimeoData rather than taking a parameter.
                mVimeoData.setThumbnailURL(vimeoThumbnailPath);
                setThumbnail();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failure is only logged; the element keeps its empty views and still reacts to
            // clicks.
            LogUtils.e("#592359" + t.getMessage());
        }
    };

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {

    }

    private void setThumbnail() {
        // The check is needed because this also runs from the asynchronous API callback, which can
        // arrive after the page's activity has ended.
        if (getContext() == null || !isActivityAlive(getContext())) {
            return;
        }
        // set thumbnail if this is still there
        Glide.with(getContext())
                .load(mVimeoData.getThumbnailURL()).asBitmap()
                .skipMemoryCache(false)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The play icon is set in the same callback as the image, so both appear
                        // together.
                        if (mThumbnail != null) {
                            mThumbnail.setImageBitmap(resource);
                            mPlayButton.setImageResource(R.drawable.vimeo_play_icon);
                        }
                    }
                });
    }

    @Override
    public void clickEvent(int x, int y) {
        // When offline, the callback shows its no-connection prompt and the player is not started.
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            return;
        }
        VimeoManager.playVimeoVideo(getContext(), mVimeoData.getLink());
    }
}
