/*
 * Builds a vertical column of background page images inside a TileView and loads them one page at
 * a time. setAttributes and setSizeInfo must run before initialize, which reads the page count,
 * base URL and magazine id and makes one view per page, its URL formed by putting the page index
 * in place of %Y%. update loads one queued page; when that page first reports a real height, its
 * callback records the index and calls update again. mSnapShotListener feeds the queue from the
 * visible tile rows and unloads pages outside them, and the background layer callback hears ready
 * once the first page shows an image.
 */
package com.jaltetix.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.contentLoader.SampleResourceCallback;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.reader.tileView.TileView;
import com.jaltetix.reader.tileView.detail.DetailLevel;

import java.util.Deque;
import java.util.LinkedList;

public class LongModBackImageHelper {
    private String mMagId;
    private Context mContext;
    /**
     * Empty until initialize, so a snapshot arriving earlier loops over nothing.
     */
    private ReaderBackImageView[] mReaderBackImageViews = new ReaderBackImageView[0];
    /**
     * Page indices waiting to load; snapshots add indices without checking, so the same index can
     * sit here more than once.
     */
    private Deque<Integer> mLoadImagesQueue = new LinkedList<>();
    /**
     * Index of the page that last reported a height, -1 before any has; pages above it are queued
     * so they load in order instead of all at once.
     */
    private int mLastLoadedIndex = -1;
    private MediaElement.ManagerCallBack mBackgroundLayerCallBack;
    private String mBaseUrl;
    private int mMagazinesInPageInt;
    /**
     * Ratio between level 1 tile rows and page indices; rows are divided by it to get pages.
     */
    private float mTileProjectionFactor;
    /**
     * When true, initialize queues every page at once.
     */
    private boolean mLoadAllImg;

    LongModBackImageHelper(Context context, boolean isLoadAllImg) {
        this.mContext = context;
        this.mLoadAllImg = isLoadAllImg;
    }

    LongModBackImageHelper setAttributes(final String magId, String baseUrl, final MediaElement.ManagerCallBack backgroundLayerCallBack) {
        mMagId = magId;
        mBaseUrl = baseUrl;
        mBackgroundLayerCallBack = backgroundLayerCallBack;
        return this;
    }

    LongModBackImageHelper setSizeInfo(int magazinesInPageInt, float tileProjectionFactor) {
        this.mMagazinesInPageInt = magazinesInPageInt;
        this.mTileProjectionFactor = tileProjectionFactor;
        return this;
    }

    /**
     * Expects a page count of at least one, because page 0 gets the ready listener. With
     * mLoadAllImg only the first page loads here; each page's height callback then loads the next,
     * one by one.
     */
    LongModBackImageHelper initialize(TileView tileView, String backgroundUrlPattern) {
        final LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mReaderBackImageViews = new ReaderBackImageView[mMagazinesInPageInt];
        for (int i = 0; i < mMagazinesInPageInt; i++) {
            ReaderBackImageView imageView = new ReaderBackImageView(mContext, mHeightCallBack);
            imageView.mIndex = i;
            imageView.setAdjustViewBounds(true);
            String url = backgroundUrlPattern.replace("%Y%", String.valueOf(i));
            imageView.setDataParams(mBaseUrl + url, mMagId);
            linearLayout.addView(imageView);
            mReaderBackImageViews[i] = imageView;
            // Set after addView, because the LinearLayout creates the layout params there.
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Index 0 makes the column the first child drawn, so it lies under the other background
        // children.
        tileView.getBackgroundLayout().addView(linearLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mLoadAllImg) {
            for (int i = 0; i < mReaderBackImageViews.length; i++) mLoadImagesQueue.add(i);
            update();
        }
        setupDrawEventTo(mReaderBackImageViews[0]);
        return this;
    }

    /**
     * Single-page variant: one view filling the background, with no height callback, so no queue
     * or chain is involved and the image loads at once.
     */
    LongModBackImageHelper initializeWithOnePageMode(TileView tileView, String backgroundUrlPattern) {
        final ReaderBackImageView imageView = new ReaderBackImageView(mContext, null);
        setupDrawEventTo(imageView);
        imageView.mIndex = 0;
        imageView.setAdjustViewBounds(true);
        String url = backgroundUrlPattern.replace("%Y%", String.valueOf(0));
        imageView.setDataParams(mBaseUrl + url, mMagId);
        tileView.getBackgroundLayout().addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.load();
        return this;
    }

    /**
     * Reports ready once, on the first global layout in which the view holds a drawable; the
     * listener then removes itself so later layouts do not repeat it.
     */
    private void setupDrawEventTo(final ImageView imageView) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageView.getDrawable() != null) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mBackgroundLayerCallBack.ready();
                }
            }
        });
    }

    /**
     * Loads at most one page per call; the next call comes from the height callback or from the
     * next snapshot. An empty queue does nothing.
     */
    private void update() {
        Integer loadIndex = mLoadImagesQueue.poll();
        if (loadIndex != null) {
            mReaderBackImageViews[loadIndex].load();
        }
    }

    @SuppressLint("ViewConstructor")
    static class ReaderBackImageView extends AppCompatImageView {
        BackgroundViewCallBack mBackgroundViewCallBack;
        int mIndex;
        String mUrl;
        String mMagId;
        BitmapFactory.Options options = new BitmapFactory.Options();

        interface BackgroundViewCallBack {
            void loadedImgHeight();

            void screenHeight(ReaderBackImageView bgView, int index, int screenHeight);
        }

        ReaderBackImageView(Context context, BackgroundViewCallBack backgroundViewCallBack) {
            super(context);
            this.mBackgroundViewCallBack = backgroundViewCallBack;
            options.inJustDecodeBounds = true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            final int newHeight = getHeight();
            if (newHeight > 0 && mBackgroundViewCallBack != null) {
                // Pinning the height keeps the page's space in the column after unLoad clears its
                // image, so the pages below it stay in place.
                getLayoutParams().height = newHeight;
                // Report the first real height only once: the callback is dropped at once, so a
                // second layout before the post runs reports nothing more
                final BackgroundViewCallBack callBack = mBackgroundViewCallBack;
                mBackgroundViewCallBack = null;
                post(() -> callBack.screenHeight(this, mIndex, newHeight));
            }
        }

        void setDataParams(String url, String magId) {
            mUrl = url;
            mMagId = magId;
        }

        /**
         * Does nothing while an image is shown; otherwise requests the page through ContentLoader,
         * cached under the magazine id, and sets the bitmap when it arrives. A failed request
         * leaves the view empty at height 0, so it reports no height and the next queued page
         * waits for a later update call.
         */
        void load() {
            if (getDrawable() == null) {
                ContentLoader.getResource().setUrl(mUrl).setCacheAttr(mMagId).setHighPriority().start(new SampleResourceCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        }

        /**
         * Clears only the image; the pinned height and the spent height callback stay, so
         * reloading this page later does not advance the queue.
         */
        void unLoad() {
            setImageDrawable(null);
        }
    }

    public interface StateSnapShotListener {
        void onUpdateCurrentState(DetailLevel.StateSnapshot snapshot, int level);
    }

    StateSnapShotListener mSnapShotListener = new StateSnapShotListener() {
        @Override
        public void onUpdateCurrentState(DetailLevel.StateSnapshot state, int currentLevel) {
            int rowStart, rowEnd;
            // A snapshot with no rows to show changes nothing.
            if (state.rowStart < state.rowEnd) {
                // Level 1 rows are projected back to background page indices
                if (currentLevel == 1) {
                    // For example, with a factor of 2.5, rows 3 to 8 become pages round(1.2) = 1
                    // and round(3.2) = 3.
                    rowStart = Math.round(state.rowStart / mTileProjectionFactor);
                    rowEnd = Math.round(state.rowEnd / mTileProjectionFactor);
                } else {
                    rowStart = state.rowStart;
                    rowEnd = state.rowEnd;
                }
                for (int i = 0; i < mReaderBackImageViews.length; i++) {
                    // One page above the visible range is kept too: with pages 1 to 3 visible,
                    // pages 0 to 3 stay loaded and all others are unloaded. Pages already sized
                    // load directly; higher ones join the queue.
                    if (i >= rowStart - 1 && i <= rowEnd) {
                        if (i > mLastLoadedIndex) {
                            mLoadImagesQueue.addLast(i);
                        } else {
                            mReaderBackImageViews[i].load();
                        }
                    } else {
                        mReaderBackImageViews[i].unLoad();
                    }
                }
                // Starts the chain with one queued page; the rest follow through the height
                // callback.
                update();
            }
        }
    };

    private ReaderBackImageView.BackgroundViewCallBack mHeightCallBack = new ReaderBackImageView.BackgroundViewCallBack() {
        @Override
        public void loadedImgHeight() {
        }

        @Override
        public void screenHeight(ReaderBackImageView bgView, int index, int screenHeight) {
            // Called once per view, after its first nonzero layout height; recording the index
            // lets later snapshots load pages up to it directly.
            mLastLoadedIndex = index;
            update();
        }
    };
}
