package com.jaltetix.reader.tileView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jaltetix.designElements.MediaElement;
import com.jaltetix.reader.tileView.detail.DetailLevelManager;
import com.jaltetix.reader.tileView.graphics.BitmapProvider;
import com.jaltetix.reader.tileView.tiles.TileCanvasViewGroup;
import com.jaltetix.reader.tileView.widgets.ScalingLayout;
import com.jaltetix.reader.tileView.widgets.ZoomPanLayout;

/**
 * A zoomable, pannable view that draws its content from tiles at several detail levels. Its
 * layers, from the bottom: a background layer, the tiles, a layer of scaling elements and the
 * layer of resizable elements. The background and scaling layers lay their children out in
 * content coordinates and show them at the current scale.
 */
public class TileView extends ZoomPanLayout implements ZoomPanLayout.ZoomPanListener {

    private final DetailLevelManager mDetailLevelManager;
    private final ScalingLayout mBackgroundLayout;
    protected final TileCanvasViewGroup mTileCanvasViewGroup;
    private final ScalingLayout mScalingLayout;
    protected final ResizableLayout mResizableLayout;
    private boolean mCanHandleTouchEvent = true;

    public TileView(Context context) {
        super(context);
        mDetailLevelManager = new DetailLevelManager(this);
        mBackgroundLayout = new ScalingLayout(context);
        addView(mBackgroundLayout);
        mTileCanvasViewGroup = new TileCanvasViewGroup(context, mDetailLevelManager);
        addView(mTileCanvasViewGroup);
        mScalingLayout = new ScalingLayout(context);
        addView(mScalingLayout);
        mResizableLayout = new ResizableLayout(context);
        addView(mResizableLayout);
        addZoomPanListener(this);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        mDetailLevelManager.setSize(width, height);
        mBackgroundLayout.setSize(width, height);
        mScalingLayout.setSize(width, height);
        mResizableLayout.setSize(width, height);
        updateViewport();
    }

    /**
     * Adds a level whose fetched bitmaps are drawn over their whole tiles.
     */
    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        addDetailLevel(scale, data, tileWidth, tileHeight, 0, 0);
    }

    /**
     * Adds a level cut into tiles of tileWidth x tileHeight pixels at its scale, whose fetched
     * bitmaps are bitmapWidth x bitmapHeight for a whole tile.
     */
    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight,
                               int bitmapWidth, int bitmapHeight) {
        mDetailLevelManager.addDetailLevel(scale, data, tileWidth, tileHeight, bitmapWidth, bitmapHeight);
        mTileCanvasViewGroup.requestRender();
    }

    public DetailLevelManager getDetailLevelManager() {
        return mDetailLevelManager;
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        mTileCanvasViewGroup.setBitmapProvider(bitmapProvider);
    }

    public void setLevelChangeListener(DetailLevelManager.DetailLevelChangeListener levelChangeListener) {
        mDetailLevelManager.setLevelChangeListener(levelChangeListener);
    }

    /**
     * When false, the view takes no touches; a view inside another TileView is driven by it.
     */
    public void setCanHandleTouchEvent(boolean canHandleTouchEvent) {
        mCanHandleTouchEvent = canHandleTouchEvent;
    }

    /**
     * The layer below the tiles.
     */
    public ViewGroup getBackgroundLayout() {
        return mBackgroundLayout;
    }

    public void addScalingViewGroup(ViewGroup viewGroup) {
        mScalingLayout.addView(viewGroup);
    }

    public void addScalingMediaElement(MediaElement mediaElement) {
        mScalingLayout.addView(mediaElement);
    }

    public void addResizableMediaElement(MediaElement mediaElement) {
        mResizableLayout.addViewToResizableLayout(mediaElement);
    }

    /**
     * Lays the resizable elements out again at the current scale.
     */
    public void updateLayout() {
        mResizableLayout.updateLayout();
    }

    public void clearAllTiles() {
        mTileCanvasViewGroup.clearAllTiles();
    }

    public void pause() {
        mTileCanvasViewGroup.pause();
    }

    public void resume() {
        mTileCanvasViewGroup.resume();
    }

    /**
     * Called on a confirmed single tap, with the tapped point in pixels of the content at the
     * current scale.
     */
    protected void processHit(MotionEvent event, int x, int y) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        processHit(event, getScrollX() + (int) event.getX(), getScrollY() + (int) event.getY());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mCanHandleTouchEvent && super.onTouchEvent(event);
    }

    @Override
    protected void onScaleChanged(float currentScale, float previousScale) {
        mDetailLevelManager.setScale(currentScale);
        mTileCanvasViewGroup.setScale(currentScale);
        mBackgroundLayout.setScale(currentScale);
        mScalingLayout.setScale(currentScale);
        mResizableLayout.setScale(currentScale);
        updateViewport();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateViewport();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateViewport();
    }

    private void updateViewport() {
        mDetailLevelManager.setViewport(getScrollX(), getScrollY(),
                getScrollX() + getWidth(), getScrollY() + getHeight());
        mTileCanvasViewGroup.requestRender();
    }

    @Override
    public void onPanEnd(int x, int y, Origination origin) {
        mTileCanvasViewGroup.requestRender();
    }

    /**
     * Keeps the detail level while zooming.
     */
    @Override
    public void onZoomBegin(float scale, Origination origin) {
        mDetailLevelManager.lockDetailLevel();
    }

    /**
     * Picks the detail level for the scale. A TileView inside another one hears its zooms this
     * way, so its level follows the outer scale while it draws at its own.
     */
    @Override
    public void onZoomEnd(float scale, Origination origin) {
        mDetailLevelManager.setScale(scale);
        mDetailLevelManager.unlockDetailLevel();
        mTileCanvasViewGroup.requestRender();
    }
}
