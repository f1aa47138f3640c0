/*
 * Stand-in for the Facebook SDK's SharePhoto (com.facebook.share.model): one photo to share. No
 * stand-in reads it, so it keeps nothing.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    public static final class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
