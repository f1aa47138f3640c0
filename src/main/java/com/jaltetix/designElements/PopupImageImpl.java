/*
 * Gives the popup a full-size ImageView into which Glide loads the image at mURL.
 */
package com.jaltetix.designElements;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltetix.activity.PopupMediaActivity;

/**
 * The image popup: the image at the given URL, fitted to the screen.
 */
public final class PopupImageImpl extends PopupMediaActivity {

    @Override
    public View getContentView() {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the whole image into the view and keeps its aspect ratio, so no edge
        // is cut off.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads asynchronously and ties the load to this activity's lifecycle.
        Glide.with(this).load(mURL).into(imageView);
        return imageView;
    }
}
