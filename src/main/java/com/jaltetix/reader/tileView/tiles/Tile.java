package com.jaltetix.reader.tileView.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jaltetix.reader.tileView.detail.DetailLevel;

import java.util.concurrent.Future;

/**
 * One tile of a detail level, placed in pixels of that level. Edge tiles are cut to the level's
 * size. Equal tiles have the same level, column and row.
 */
public class Tile {

    private final DetailLevel mDetailLevel;
    private final int mColumn;
    private final int mRow;
    private final Rect mRect;
    private Bitmap mBitmap;
    private boolean mIsFetched;
    private Future<?> mFuture;

    public Tile(DetailLevel detailLevel, int column, int row) {
        mDetailLevel = detailLevel;
        mColumn = column;
        mRow = row;
        int left = column * detailLevel.getTileWidth();
        int top = row * detailLevel.getTileHeight();
        mRect = new Rect(left, top,
                Math.min(left + detailLevel.getTileWidth(), detailLevel.getWidth()),
                Math.min(top + detailLevel.getTileHeight(), detailLevel.getHeight()));
    }

    public Object getData() {
        return mDetailLevel.getData();
    }

    public int getColumn() {
        return mColumn;
    }

    public int getRow() {
        return mRow;
    }

    public DetailLevel getDetailLevel() {
        return mDetailLevel;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }

    boolean isFetched() {
        return mIsFetched;
    }

    void setFuture(Future<?> future) {
        mFuture = future;
    }

    void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mIsFetched = true;
    }

    /**
     * Stops a pending fetch and lets go of the bitmap. The bitmap is not recycled: the provider
     * may hand the same bitmap out again from its cache.
     */
    void destroy() {
        if (mFuture != null) {
            mFuture.cancel(false);
        }
        mBitmap = null;
    }

    /**
     * Draws the bitmap over this tile on a canvas in pixels of the tile's level.
     */
    void draw(Canvas canvas, Paint paint) {
        if (mBitmap == null) {
            return;
        }
        int sourceWidth = mBitmap.getWidth();
        int sourceHeight = mBitmap.getHeight();
        if (mDetailLevel.getBitmapWidth() > 0 && mDetailLevel.getBitmapHeight() > 0) {
            sourceWidth = Math.min(sourceWidth,
                    Math.round((float) mRect.width() * mDetailLevel.getBitmapWidth() / mDetailLevel.getTileWidth()));
            sourceHeight = Math.min(sourceHeight,
                    Math.round((float) mRect.height() * mDetailLevel.getBitmapHeight() / mDetailLevel.getTileHeight()));
        }
        canvas.drawBitmap(mBitmap, new Rect(0, 0, sourceWidth, sourceHeight), mRect, paint);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tile)) {
            return false;
        }
        Tile other = (Tile) o;
        return other.mDetailLevel == mDetailLevel && other.mColumn == mColumn && other.mRow == mRow;
    }

    @Override
    public int hashCode() {
        return (System.identityHashCode(mDetailLevel) * 31 + mColumn) * 31 + mRow;
    }
}
