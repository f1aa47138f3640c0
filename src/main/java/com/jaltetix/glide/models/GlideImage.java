package com.jaltetix.glide.models;

/**
 * A Glide model: an image URL of a magazine, kept in that magazine's disk cache (the sub
 * directory named by the magazine id), where the reader finds it offline.
 */
public class GlideImage {

    private final String mImageUrl;
    private final String mSubDir;

    public GlideImage(String imageUrl, String subDir) {
        mImageUrl = imageUrl;
        mSubDir = subDir;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSubDir() {
        return mSubDir;
    }

    @Override
    public String toString() {
        return mSubDir + "/" + mImageUrl;
    }
}
