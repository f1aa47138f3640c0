/*
 * Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model): a link to share,
 * with its title and description. The stand-in ShareDialog shares it without reading it, so it
 * keeps nothing.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
