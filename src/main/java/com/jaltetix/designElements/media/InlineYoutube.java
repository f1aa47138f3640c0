/*
 * Shows a YouTube element as a full-size image view with the YouTube play icon centred in front.
 * The thumbnail URL from the data is loaded with Glide into that view's background. A click checks
 * connectivity, hides the tab page indicator through the element callback, and passes the link to
 * YoutubeManager to play.
 */
package com.jaltetix.designElements.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.YoutubeActiveData;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.YoutubeManager;
import com.jaltetix.utils.NetworkUtils;

final public class InlineYoutube extends MediaElement {

    /**
     * clickEvent reads the video link from this field; it is set only by the three-argument
     * constructor.
     */
    private YoutubeActiveData mYoutubeData;


    public InlineYoutube(Context context) {
        super(context);
    }

    public InlineYoutube(final Context context, @NonNull final YoutubeActiveData activeDataParent, final MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeDataParent, sizeDetailBox);

        mYoutubeData = activeDataParent;

        final String thumbnailURL = activeDataParent.getThumbnailURL();
        final ImageView thumbnail = new ImageView(context);
        // The icon is the image and the thumbnail becomes the background, so the icon stays on top
        // of the loaded picture.
        thumbnail.setImageResource(R.drawable.youtube_play_icon);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
        addView(thumbnail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // set thumbnail if this is still there

        if (isActivityAlive(context)) {
            // This runs only while the hosting activity is alive; if it is not, the element shows
            // just the play icon.
            Glide.with(context).load(thumbnailURL).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    thumbnail.setBackground(new BitmapDrawable(context.getResources(), resource));
                }
            });
        }
    }


    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {

    }

    @Override
    public void clickEvent(int x, int y) {
        // When offline, the callback shows its no-connection prompt and nothing plays.
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            return;
        }
        // The tab page indicator is hidden before playback is handed off.
        mSizeDetailBox.getDesignElementCallback().hideTabPageIndicatorFromElement();
        YoutubeManager.playYoutubeVideo(getContext(), mYoutubeData.getLink());
    }


}
