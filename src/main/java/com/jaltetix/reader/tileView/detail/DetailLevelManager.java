/*
 * Holds one TileView's detail levels sorted by scale, along with the content's base size, the
 * current scale and the viewport, and decides which level is current. setSize and addDetailLevel
 * pass the base size to the levels so their pixel sizes follow the content. A scale change, a new
 * level or an unlock re-picks the level and tells the listener only when the choice changes. Once
 * a level exists, lockDetailLevel freezes the choice until unlockDetailLevel.
 */
package com.jaltetix.reader.tileView.detail;

import android.graphics.Rect;

import com.jaltetix.reader.tileView.TileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a TileView's detail levels, its scale and its viewport, and picks the level for the
 * scale: the level with the highest scale not above it, or the lowest level below all of them.
 * While locked (during a zoom gesture) the level stays.
 */
public class DetailLevelManager {

    public interface DetailLevelChangeListener {
        void onDetailLevelChanged(DetailLevel detailLevel, TileView tileView);
    }

    private final TileView mTileView;
    private final List<DetailLevel> mDetailLevels = new ArrayList<>();
    private final Rect mComputedViewport = new Rect();
    private DetailLevel mCurrentDetailLevel;
    private DetailLevelChangeListener mLevelChangeListener;
    private float mScale = 1;
    private boolean mIsLocked;
    private int mBaseWidth;
    private int mBaseHeight;

    public DetailLevelManager(TileView tileView) {
        mTileView = tileView;
    }

    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        for (DetailLevel detailLevel : mDetailLevels) {
            detailLevel.setBaseSize(width, height);
        }
    }

    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight,
                               int bitmapWidth, int bitmapHeight) {
        DetailLevel detailLevel = new DetailLevel(scale, data, tileWidth, tileHeight, bitmapWidth, bitmapHeight);
        detailLevel.setBaseSize(mBaseWidth, mBaseHeight);
        mDetailLevels.add(detailLevel);
        // The pick below relies on ascending scale order. Layer numbers are reassigned after
        // sorting, so adding a level can shift the numbers of existing ones.
        Collections.sort(mDetailLevels);
        for (int i = 0; i < mDetailLevels.size(); i++) {
            mDetailLevels.get(i).mLayerNumber = i;
        }
        updateCurrentDetailLevel();
    }

    public void setLevelChangeListener(DetailLevelChangeListener levelChangeListener) {
        mLevelChangeListener = levelChangeListener;
    }

    public void setScale(float scale) {
        mScale = scale;
        updateCurrentDetailLevel();
    }

    public float getScale() {
        return mScale;
    }

    public void lockDetailLevel() {
        mIsLocked = true;
    }

    public void unlockDetailLevel() {
        mIsLocked = false;
        updateCurrentDetailLevel();
    }

    public DetailLevel getCurrentDetailLevel() {
        return mCurrentDetailLevel;
    }

    /**
     * Sets the visible area, in pixels of the content at the view's scale.
     */
    public void setViewport(int left, int top, int right, int bottom) {
        mComputedViewport.set(left, top, right, bottom);
    }

    public Rect getCopyOfComputedViewport() {
        return new Rect(mComputedViewport);
    }

    private void updateCurrentDetailLevel() {
        // The lock holds only once a level is chosen; with none yet, a level is still picked.
        if (mIsLocked && mCurrentDetailLevel != null) {
            return;
        }
        DetailLevel detailLevel = null;
        // The first level is a fallback, and each later level with scale at most mScale replaces
        // it. Example: with levels 0.5, 1 and 2, a scale of 1.5 ends at 1 and a scale of 0.25
        // keeps 0.5.
        for (DetailLevel candidate : mDetailLevels) {
            if (detailLevel == null || candidate.getScale() <= mScale) {
                detailLevel = candidate;
            }
        }
        // The identity check means the listener fires only on a real change. With no levels, the
        // current level stays null and nothing fires.
        if (detailLevel != mCurrentDetailLevel) {
            mCurrentDetailLevel = detailLevel;
            if (mLevelChangeListener != null) {
                mLevelChangeListener.onDetailLevelChanged(detailLevel, mTileView);
            }
        }
    }
}
