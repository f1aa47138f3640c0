/*
 * Stand-in for the Facebook SDK's SharePhotoContent (com.facebook.share.model): photos to share. No
 * stand-in reads it, so it keeps nothing.
 */
package com.facebook.share.model;

public final class SharePhotoContent {

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
