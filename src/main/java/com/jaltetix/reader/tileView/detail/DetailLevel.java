package com.jaltetix.reader.tileView.detail;

import android.graphics.Rect;

import com.jaltetix.reader.tileView.geom.FloatMathHelper;
import com.jaltetix.reader.tileView.tiles.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * One detail level: the content drawn at a scale, cut into a grid of tiles. Tile sizes are in
 * pixels of this level (content size times the level's scale). The fetched bitmaps may have
 * another size (bitmapWidth and bitmapHeight, which cover a whole tile); 0 means each bitmap is
 * drawn over its whole tile.
 */
public class DetailLevel implements Comparable<DetailLevel> {

    /**
     * Position among the manager's levels, from 0 for the lowest scale up.
     */
    public int mLayerNumber;

    private final float mScale;
    private final Object mData;
    private final int mTileWidth;
    private final int mTileHeight;
    private final int mBitmapWidth;
    private final int mBitmapHeight;
    private int mBaseWidth;
    private int mBaseHeight;

    DetailLevel(float scale, Object data, int tileWidth, int tileHeight, int bitmapWidth, int bitmapHeight) {
        mScale = scale;
        mData = data;
        mTileWidth = tileWidth;
        mTileHeight = tileHeight;
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;
    }

    void setBaseSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
    }

    public float getScale() {
        return mScale;
    }

    public Object getData() {
        return mData;
    }

    public int getTileWidth() {
        return mTileWidth;
    }

    public int getTileHeight() {
        return mTileHeight;
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    /**
     * Width of the content at this level's scale.
     */
    public int getWidth() {
        return FloatMathHelper.scale(mBaseWidth, mScale);
    }

    public int getHeight() {
        return FloatMathHelper.scale(mBaseHeight, mScale);
    }

    /**
     * The rows and columns of this level's tiles that intersect the viewport, given in pixels of
     * the content at viewportScale.
     */
    public StateSnapshot computeState(Rect viewport, float viewportScale) {
        StateSnapshot state = new StateSnapshot();
        if (viewportScale <= 0 || mTileWidth <= 0 || mTileHeight <= 0 || viewport.isEmpty()) {
            return state;
        }
        float factor = mScale / viewportScale;
        int columns = (int) Math.ceil(getWidth() / (double) mTileWidth);
        int rows = (int) Math.ceil(getHeight() / (double) mTileHeight);
        state.columnStart = constrain((int) Math.floor(viewport.left * factor / mTileWidth), columns);
        state.columnEnd = constrain((int) Math.ceil(viewport.right * factor / mTileWidth), columns);
        state.rowStart = constrain((int) Math.floor(viewport.top * factor / mTileHeight), rows);
        state.rowEnd = constrain((int) Math.ceil(viewport.bottom * factor / mTileHeight), rows);
        return state;
    }

    private static int constrain(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    public List<Tile> getTiles(StateSnapshot state) {
        List<Tile> tiles = new ArrayList<>();
        for (int row = state.rowStart; row < state.rowEnd; row++) {
            for (int column = state.columnStart; column < state.columnEnd; column++) {
                tiles.add(new Tile(this, column, row));
            }
        }
        return tiles;
    }

    @Override
    public int compareTo(DetailLevel other) {
        return Float.compare(mScale, other.mScale);
    }

    /**
     * A range of tile rows and columns; the starts are included, the ends are not.
     */
    public static class StateSnapshot {
        public int rowStart;
        public int rowEnd;
        public int columnStart;
        public int columnEnd;
    }
}
