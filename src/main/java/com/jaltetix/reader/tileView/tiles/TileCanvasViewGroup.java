/*
 * requestRender folds any number of requests into one post of mRenderRunnable on the main looper,
 * and render then brings mTiles in line with the current level's visible tiles. Tiles that left
 * are cancelled, and new ones go to a shared pool of three threads. Each fetch posts its result
 * back through the same main-looper handler, where onTileFetched keeps it only for the exact tile
 * object still mapped. Once every current tile is fetched, the previous level's tiles are
 * released. onDraw scales each tile from its own level's scale to mScale. pause and resume gate
 * both rendering and pending fetches.
 */
package com.jaltetix.reader.tileView.tiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.jaltetix.reader.LongModBackImageHelper;
import com.jaltetix.reader.tileView.detail.DetailLevel;
import com.jaltetix.reader.tileView.detail.DetailLevelManager;
import com.jaltetix.reader.tileView.graphics.BitmapProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TileView layer that draws tiles: the tiles of the current detail level that intersect the
 * viewport are fetched from the BitmapProvider off the UI thread and drawn at the view's scale.
 * Tiles that leave the viewport are dropped. The previous level's tiles stay drawn below until
 * the new level's visible tiles are all fetched.
 */
@SuppressLint("ViewConstructor")
public class TileCanvasViewGroup extends View {

    private static final String TAG = "TileCanvasViewGroup";
    /**
     * The pool is static, so every instance shares it, and at most three fetches run at once while
     * the rest queue. Daemon threads do not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "TileView");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Renders and fetch results both run through this main-looper handler, so the render and
     * result paths change mTiles and mPreviousTiles on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DetailLevelManager mDetailLevelManager;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Each tile maps to itself, so a lookup by an equal tile (same level, column and row) finds
     * the stored instance, and onTileFetched can compare identities.
     */
    private final Map<Tile, Tile> mTiles = new HashMap<>();
    /**
     * Holds only tiles of the level current before the last switch that already had a bitmap. Each
     * switch replaces them, so at most one older level is kept.
     */
    private final List<Tile> mPreviousTiles = new ArrayList<>();
    private BitmapProvider mBitmapProvider;
    private LongModBackImageHelper.StateSnapShotListener mSnapShotListener;
    private DetailLevel mDetailLevel;
    private float mScale = 1;
    private boolean mIsPaused;
    private boolean mIsRenderPosted;
    private final Runnable mRenderRunnable = () -> {
        // The flag is cleared before rendering, so a request made from here on posts a new run
        // instead of being lost.
        mIsRenderPosted = false;
        render();
    };

    public TileCanvasViewGroup(Context context, DetailLevelManager detailLevelManager) {
        super(context);
        mDetailLevelManager = detailLevelManager;
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        mBitmapProvider = bitmapProvider;
        requestRender();
    }

    /**
     * The listener hears the visible rows and columns, with the level's layer number, each time
     * they are computed.
     */
    public void setSnapShotListener(LongModBackImageHelper.StateSnapShotListener snapShotListener) {
        mSnapShotListener = snapShotListener;
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    /**
     * Updates the tiles on the next turn of the main looper; several requests make one update.
     */
    public void requestRender() {
        if (!mIsPaused && !mIsRenderPosted) {
            mIsRenderPosted = true;
            mHandler.post(mRenderRunnable);
        }
    }

    private void render() {
        DetailLevel detailLevel = mDetailLevelManager.getCurrentDetailLevel();
        // Nothing happens until a level and a provider exist. setBitmapProvider and resume both
        // request a render again.
        if (mIsPaused || detailLevel == null || mBitmapProvider == null) {
            return;
        }
        // Levels are compared by identity. Fetched tiles of the old level move to mPreviousTiles
        // to stay drawn, and unfetched ones are cancelled.
        if (detailLevel != mDetailLevel) {
            for (Tile tile : mPreviousTiles) {
                tile.destroy();
            }
            mPreviousTiles.clear();
            for (Tile tile : mTiles.values()) {
                if (tile.getBitmap() != null) {
                    mPreviousTiles.add(tile);
                } else {
                    tile.destroy();
                }
            }
            mTiles.clear();
            mDetailLevel = detailLevel;
        }
        DetailLevel.StateSnapshot state = detailLevel.computeState(
                mDetailLevelManager.getCopyOfComputedViewport(), mScale);
        if (mSnapShotListener != null) {
            mSnapShotListener.onUpdateCurrentState(state, detailLevel.mLayerNumber);
        }
        // Tile.equals lets freshly built tiles match stored ones. For example, a fetched tile
        // (2,3) that is still visible keeps its stored instance, and a newly visible (2,4) is
        // added and fetched.
        Set<Tile> visibleTiles = new HashSet<>(detailLevel.getTiles(state));
        Iterator<Tile> iterator = mTiles.values().iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (!visibleTiles.contains(tile)) {
                tile.destroy();
                iterator.remove();
            }
        }
        for (Tile tile : visibleTiles) {
            if (!mTiles.containsKey(tile)) {
                mTiles.put(tile, tile);
                fetch(tile);
            }
        }
        // Dropping unfetched tiles can leave every remaining tile fetched, and an empty visible
        // set passes the check at once. Either way the previous level can go now.
        dropPreviousTilesWhenFetched();
        invalidate();
    }

    private void fetch(final Tile tile) {
        // Provider and context are read on the main thread at submit time, so a later
        // setBitmapProvider does not affect a fetch already queued.
        final BitmapProvider bitmapProvider = mBitmapProvider;
        final Context context = getContext();
        tile.setFuture(sExecutor.submit(() -> {
            Bitmap bitmap = null;
            try {
                // A failure still posts a null result, which marks the tile fetched. A failed tile
                // therefore never holds back dropping the previous level.
                bitmap = bitmapProvider.getBitmap(tile, context);
            } catch (Exception e) {
                Log.w(TAG, "Tile " + tile.getColumn() + "," + tile.getRow() + " not fetched", e);
            }
            final Bitmap result = bitmap;
            mHandler.post(() -> onTileFetched(tile, result));
        }));
    }

    private void onTileFetched(Tile tile, Bitmap bitmap) {
        // A tile dropped meanwhile is no longer in the map, or a new equal tile replaced it.
        if (mTiles.get(tile) == tile) {
            tile.setBitmap(bitmap);
            dropPreviousTilesWhenFetched();
            invalidate();
        }
    }

    /**
     * Until every current tile has a result (null counts), both layers stay drawn.
     */
    private void dropPreviousTilesWhenFetched() {
        if (mPreviousTiles.isEmpty()) {
            return;
        }
        for (Tile tile : mTiles.values()) {
            if (!tile.isFetched()) {
                return;
            }
        }
        for (Tile tile : mPreviousTiles) {
            tile.destroy();
        }
        mPreviousTiles.clear();
    }

    /**
     * Drops every tile of every level; the visible ones are fetched again on the next render.
     */
    public void clearAllTiles() {
        for (Tile tile : mTiles.values()) {
            tile.destroy();
        }
        mTiles.clear();
        for (Tile tile : mPreviousTiles) {
            tile.destroy();
        }
        mPreviousTiles.clear();
        // With the level reset, the next render treats the current level as new. Since mTiles is
        // empty, nothing moves to mPreviousTiles.
        mDetailLevel = null;
        invalidate();
    }

    /**
     * Stops rendering and the fetches still pending; resume() renders again.
     */
    public void pause() {
        mIsPaused = true;
        // Both the flag and the posted callback are cleared, so resume's requestRender can post
        // again.
        mIsRenderPosted = false;
        mHandler.removeCallbacks(mRenderRunnable);
        Iterator<Tile> iterator = mTiles.values().iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            // Unfetched tiles are cancelled and removed so a render after resume fetches them
            // again, while fetched ones stay drawn. A result from a fetch already running is
            // ignored because its tile is no longer mapped.
            if (!tile.isFetched()) {
                tile.destroy();
                iterator.remove();
            }
        }
    }

    public void resume() {
        mIsPaused = false;
        requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Previous tiles are drawn first so the new level covers them wherever its bitmaps exist.
        for (Tile tile : mPreviousTiles) {
            drawTile(canvas, tile);
        }
        for (Tile tile : mTiles.values()) {
            drawTile(canvas, tile);
        }
    }

    private void drawTile(Canvas canvas, Tile tile) {
        // Tile rects are in their level's pixels. For example, view scale 0.5 and level scale 0.25
        // give factor 2, so one level pixel covers two canvas pixels.
        float factor = mScale / tile.getDetailLevel().getScale();
        int saveCount = canvas.save();
        canvas.scale(factor, factor);
        tile.draw(canvas, mPaint);
        canvas.restoreToCount(saveCount);
    }
}
