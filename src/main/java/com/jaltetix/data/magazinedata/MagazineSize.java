package com.jaltetix.data.magazinedata;

/**
 * A fixed width and height, in pixels, of an issue page as drawn.
 */
public final class MagazineSize {

    private final int mMagazineWidth;
    private final int mMagazineHeight;

    private MagazineSize(int width, int height) {
        mMagazineWidth = width;
        mMagazineHeight = height;
    }

    public static MagazineSize getInstance(int width, int height) {
        return new MagazineSize(width, height);
    }

    public int getMagazineWidth() {
        return mMagazineWidth;
    }

    public int getMagazineHeight() {
        return mMagazineHeight;
    }
}
