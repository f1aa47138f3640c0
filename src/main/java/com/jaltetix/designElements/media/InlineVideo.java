/*
 * Shows a video element as a full-size image view with a centred play icon, and loads the
 * thumbnail with Glide as that view's background. A click first checks the network connection. It
 * then hides the tab page indicator through the element callback and opens PopupVideoImpl with the
 * parsed video URL.
 */
package com.jaltetix.designElements.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.VideoActiveData;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.PopupVideoImpl;
import com.jaltetix.utils.NetworkUtils;

public class InlineVideo extends MediaElement {

    /**
     * Only the three-argument constructor sets this; clickEvent reads the parsed video URL from
     * it.
     */
    private VideoActiveData mVideoActiveData;
    private SimpleTarget<Bitmap> mTarget;

    public InlineVideo(Context context) {
        super(context);
    }

    public InlineVideo(final Context context, @NonNull final VideoActiveData activeDataParent, final MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeDataParent, sizeDetailBox);
        mVideoActiveData = activeDataParent;

        // The play icon is the image and the downloaded thumbnail becomes the background, so the
        // icon stays drawn on top once the bitmap arrives; CENTER keeps the icon at its own size.
        final ImageView thumbnail = new ImageView(context);
        thumbnail.setImageResource(R.drawable.video_play_icon);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
        addView(thumbnail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String thumbnailURL = activeDataParent.getThumbnailURL();
        // Glide is started only while the hosting activity is alive; otherwise the element keeps
        // just the play icon with no thumbnail.
        if (isActivityAlive(context)) {
            Glide.with(context).load(thumbnailURL).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    thumbnail.setBackground(new BitmapDrawable(context.getResources(), resource));
                }
            });
        }
    }

    /**
     * Visibility changes are ignored; the thumbnail stays as loaded.
     */
    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {

    }

    @Override
    public void clickEvent(int x, int y) {
        // When offline, the callback shows its no-connection prompt and nothing opens.
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            return;
        }
        String parsedVideoURL = mVideoActiveData.getParsedURL();
        mSizeDetailBox.getDesignElementCallback().hideTabPageIndicatorFromElement();
        Intent intent = new Intent(getContext(), PopupVideoImpl.class);
        // The video URL travels under the extra key "imageUrl", so the receiving activity must
        // read it by that name.
        intent.putExtra("imageUrl", parsedVideoURL);
        getContext().startActivity(intent);
    }

}
