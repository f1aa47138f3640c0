/*
 * Base ViewGroup for an interactive element placed on a magazine page. The constructor parses
 * comma-separated matrix and mask strings and sizes the element from the mask extent times the
 * matrix scale times the zoom factor. It then positions the element with layout margins or, when
 * any skew is present, with a fixed matrix applied through a persistent animation. Visibility
 * comes from page state (setPageVisibilityToTheUser, onPause) and from the on-screen area
 * (onResume, findElementsForActivate). Subclasses learn of element visibility changes through
 * onChangeElementVisibilityState. SizeDetailBox carries page and tile sizes plus callbacks through
 * chained setters.
 */
package com.jaltetix.designElements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.reader.tileView.widgets.ScalingLayout;

public abstract class MediaElement extends ViewGroup {

    private float scaleX = 0;
    private float scaleY = 0;
    private float skewX = 0;
    private float skewY = 0;
    private float centerX = 0;
    private float centerY = 0;

    private float leftBottomX = 0;
    private float leftBottomY = 0;

    private float leftTopX = 0;
    private float leftTopY = 0;

    private float rightTopX = 0;
    private float rightTopY = 0;

    protected SizeDetailBox mSizeDetailBox;
    /**
     * The constructor reads six values from each array. The matrix holds scaleX, scaleY, skewX,
     * skewY, centerX and centerY. The mask holds the x,y pairs of the left-bottom, left-top and
     * right-top corners.
     */
    protected float[] mMatrixValues;
    protected float[] mMaskValues;

    /**
     * Ratio of zoomed page width to page width, used to convert page coordinates into layout
     * pixels.
     */
    protected float mFactor;
    public int mRealWidth, mRealHeight;
    /**
     * Half the real width and height. isDrawArea lets up to this much of each side lie outside the
     * visible area and still counts the element as visible.
     */
    private int mWidthVisibleFactor, mHeightVisibleFactor;

    private ManagerCallBack mManagerCallBack;

    private Matrix mMatrix;
    private Rect mCurrentElementDrawAreaRect;

    /**
     * mPageVisibilityForUser keeps the previous page state until onChangePageVisibilityState has
     * been called with it.
     */
    protected boolean mPageIsVisible, mPageVisibilityForUser;
    /**
     * The last element visibility reported to subclasses. It starts false, so the first visible
     * result triggers the hook.
     */
    protected boolean mElementVisibilityState;

    public MediaElement(Context context) {
        super(context);
    }

    public MediaElement(final Context context, final ActiveDataParent activeDataParent, final SizeDetailBox sizeDetailBox) {
        super(context);
        mSizeDetailBox = sizeDetailBox;

        // A non-numeric entry makes getSplitValues throw NumberFormatException. Fewer than six
        // values make the indexing below throw ArrayIndexOutOfBoundsException.
        mMatrixValues = getSplitValues(activeDataParent.getMatrix());
        mMaskValues = getSplitValues(activeDataParent.getMask());

        scaleX = mMatrixValues[0];
        scaleY = mMatrixValues[1];

        skewX = mMatrixValues[2];
        skewY = mMatrixValues[3];

        centerX = mMatrixValues[4];
        centerY = mMatrixValues[5];

        leftBottomX = mMaskValues[0];
        leftBottomY = mMaskValues[1];

        leftTopX = mMaskValues[2];
        leftTopY = mMaskValues[3];

        rightTopX = mMaskValues[4];
        rightTopY = mMaskValues[5];

        // Example: left-top (100,50), right-top (300,50), left-bottom (100,250) with scale 1 give
        // width 200 and height 200. With page width 1000 and zoom width 1500, mFactor is 1.5 and
        // the real size is 300 by 300.
        float width = Math.abs(rightTopX - leftTopX) * scaleX;
        float height = Math.abs(leftTopY - leftBottomY) * scaleY;

        // The cast to float keeps the ratio from being truncated by integer division.
        mFactor = (float) sizeDetailBox.getPageZoomWidth() / sizeDetailBox.getPageWidth();
        mRealWidth = Math.round(mFactor * width);
        mRealHeight = Math.round(mFactor * height);

        mWidthVisibleFactor = mRealWidth / 2;
        mHeightVisibleFactor = mRealHeight / 2;

        // Only an element with no skew at all is placed by margins; any skew value switches it to
        // the matrix path.
        if (skewX == 0 && skewY == 0) {
            startInitializeWithOutTransform(width, height, activeDataParent.getPageIndex());
        } else {
            startInitializeWithTransform(activeDataParent.getPageIndex());
        }
    }

    protected int resolveColor(int color) {
        // Integer.toHexString drops leading zeros, which is why the padding below is needed before
        // parseColor.
        String hexColor = Integer.toHexString(color);

        // Left-pads short hex strings to six digits. Example: 0xFF gives "ff", then "0000ff", then
        // "#0000ff". Colors with a non-zero alpha byte are padded to eight digits, as #AARRGGBB.
        if (hexColor.length() < 6) {
            hexColor = "00000".substring(0, 6 - hexColor.length()) + hexColor;
        } else if (hexColor.length() == 7) {
            hexColor = "0" + hexColor;
        }

        hexColor = "#" + hexColor;
        return Color.parseColor(hexColor);
    }

    private void startInitializeWithOutTransform(float width, float height, int index) {
        ScalingLayout.LayoutParams layoutParams = new ScalingLayout.LayoutParams(mRealWidth, mRealHeight);
        // Turns the center-based page position into a top-left corner in zoomed pixels. Example:
        // centerX 200, width 200 and mFactor 1.5 give left (200 - 100) * 1.5 = 150.
        float left = (centerX - width / 2) * mFactor;
        float top = (centerY - height / 2) * mFactor;

        // Clamping moves an element that starts past the page edge to the edge; its size is not
        // reduced.
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        // Index 1 keeps its position, while every other index is shifted right by one zoomed page
        // width. The transform path below offsets only index 2.
        switch (index) {
            case 1:
                break;
            default:
                left += mSizeDetailBox.getPageZoomWidth();
                break;
        }

        layoutParams.leftMargin = (int) left;
        layoutParams.topMargin = (int) top;
        layoutParams.setCoordinates((int) left, (int) top);

        setLayoutParams(layoutParams);
    }

    private void startInitializeWithTransform(int index) {
        ScalingLayout.LayoutParams layoutParams = new ScalingLayout.LayoutParams(mRealWidth, mRealHeight);
        setLayoutParams(layoutParams);

        int offset = 0;

        switch (index) {
            case 2:
                offset = mSizeDetailBox.getPageZoomWidth();
                break;
        }

        // Android's Matrix takes values in row-major order, so this builds [1, v3, tx; v2, 1, ty;
        // 0, 0, 1]. Here v3 is the matrix string's index 3 (stored as skewY) and becomes MSKEW_X,
        // and index 2 becomes MSKEW_Y. The scale entries are 1, so scaleX and scaleY act only
        // through mRealWidth and mRealHeight.
        float[] array = {1, mMatrixValues[3], mMatrixValues[4] * mFactor + offset, mMatrixValues[2], 1, mMatrixValues[5] * mFactor, 0, 0, 1};
        mMatrix = new Matrix();
        mMatrix.setValues(array);

        // Pre-translating by minus half the size moves the element's center to the origin before
        // the skew. The translation then puts that center at the scaled center point plus the page
        // offset.
        mMatrix.preTranslate(-mRealWidth / 2f, -mRealHeight / 2f);
        TransformAnimation animation = new TransformAnimation(mMatrix);
        // setFillAfter keeps the matrix applied after the one pass. An animation changes only
        // drawing, not layout bounds, which is why getCurrentElementDrawAreaRect maps through
        // mMatrix instead of using the hit rect.
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    private float[] getSplitValues(String row) {
        // An empty string splits into one empty token, and Float.parseFloat then throws
        // NumberFormatException.
        String[] stringsArray = row.split(",");
        float[] array = new float[stringsArray.length];

        for (int i = 0; i < stringsArray.length; i++) {
            array[i] = Float.parseFloat(stringsArray[i]);
        }

        return array;
    }

    public int getRealWidth() {
        return mRealWidth;
    }

    public int getRealHeight() {
        return mRealHeight;
    }

    public void onResume(Rect visibleAreaRect, int pageposition) {
        findElementsForActivate(visibleAreaRect);
    }

    public final void setPageVisibilityToTheUser(boolean isPageVisible, int pagePosition) {
        // Hiding the page first reports the element as hidden, before the page hook runs. Showing
        // the page does not mark the element visible; that waits for findElementsForActivate.
        if (!isPageVisible) {
            setElementVisibilityToTheUser(false);
        }

        mPageIsVisible = isPageVisible;

        // Receives the previous and new page state and is called even when the two are equal.
        onChangePageVisibilityState(mPageVisibilityForUser, isPageVisible);

        mPageVisibilityForUser = isPageVisible;
    }

    public void onPause(int pageposition) {
        // Only a page currently shown to the user is hidden, so repeated onPause calls notify
        // subclasses once.
        if (mPageVisibilityForUser) {
            setPageVisibilityToTheUser(false, pageposition);
        }
    }

    public void clickEvent(final int x, final int y) {
    }

    private void setElementVisibilityToTheUser(boolean isElementVisible) {
        // The hook fires only on a real change. The field is written afterwards, so the hook
        // receives the old value as fromIsVisible.
        if (isElementVisible != mElementVisibilityState) {
            onChangeElementVisibilityState(mElementVisibilityState, isElementVisible);
        }

        mElementVisibilityState = isElementVisible;
    }

    protected void onChangePageVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
    }

    /**
     * Use matrix to get current draw area, if element don't have matrix, get current draw area using View.getHitRect(Rect rect) method
     *
     * @return current Draw area Rect. Only a non-empty Rect is cached
     */
    public final Rect getCurrentElementDrawAreaRect() {
        Rect currentRect;
        if (mCurrentElementDrawAreaRect != null) {
            // The cached Rect itself is returned, so a caller that modifies it also changes the
            // cache.
            currentRect = mCurrentElementDrawAreaRect;
        } else {
            currentRect = new Rect();

            if (mMatrix != null) {
                RectF rF = new RectF(0, 0, mRealWidth, mRealHeight);
                mMatrix.mapRect(rF);
                // mapRect yields the bounding box of the transformed element. With a scaled center
                // of (300,200) and a 300 by 300 size, the unskewed box is (150,50,450,350); skew
                // widens it.
                rF.round(currentRect);

                if (!currentRect.isEmpty()) {
                    mCurrentElementDrawAreaRect = currentRect;
                }
            } else {
                // Before layout the hit rect is empty, so nothing is cached and a later call
                // computes it again.
                getHitRect(currentRect);
                if (!currentRect.isEmpty()) {
                    mCurrentElementDrawAreaRect = currentRect;
                }
            }
        }

        return currentRect;
    }

    /**
     * Find elements, which need to be activated, current rect parameter is current visible area on screen
     *
     * @param visibleAreaRect current visible area on screen
     */
    public final void findElementsForActivate(Rect visibleAreaRect) {
        if (isDrawArea(visibleAreaRect, getCurrentElementDrawAreaRect())) {
            setElementVisibilityToTheUser(true);
        } else {
            setElementVisibilityToTheUser(false);
        }
    }

    /**
     * Calculate is element located in draw area and must be activated
     *
     * @param visibleAreaRect current visible area rect
     * @param currentElement  current element area rect
     * @return boolean representation is rect must be drawn
     */
    protected boolean isDrawArea(Rect visibleAreaRect, Rect currentElement) {
        // Example: a 300-wide element from 900 to 1200 has a 150 margin. A visible area ending at
        // 1050 still counts it as visible, because 1050 >= 1200 - 150 and 0 <= 900 + 150.
        return (visibleAreaRect.left <= currentElement.left + mWidthVisibleFactor &&
                visibleAreaRect.top <= currentElement.top + mHeightVisibleFactor &&
                visibleAreaRect.right >= currentElement.right - mWidthVisibleFactor &&
                visibleAreaRect.bottom >= currentElement.bottom - mHeightVisibleFactor);
    }

    protected abstract void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible);

    public void elementIsResized(int width, int height) {
    }

    public void onDestroy() {
    }

    public interface DesignElementCallback {
        Activity getParentActivity();

        FragmentManager getPageFragmentManager();

        void showProgress();

        void hideProgress();

        void hideTabPageIndicatorFromElement();

        void jumpToPageFromElement(int pageNum);

        void promptNoConnectionFromElement();

        void subscriptionFromElement();
    }

    public void setManagerCallBack(ManagerCallBack mManagerCallBack) {
        this.mManagerCallBack = mManagerCallBack;
    }

    protected boolean isNeedMandatoryDraw() {
        // Registers a one-shot layout listener that removes itself and then calls ready().
        // setManagerCallBack must be called first, or ready() is called on null. Each call adds
        // another listener, and the method always returns true.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mManagerCallBack.ready();
            }
        });
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            childAt.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Every visible child is laid out to fill the whole element. A layout exception is
            // printed and the remaining children are still laid out.
            if (childAt.getVisibility() != GONE) {
                int width = r - l;
                int height = b - t;
                try {
                    childAt.layout(0, 0, width, height);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    protected boolean isActivityAlive(Context context) {
        boolean isAlive = true;
        // The cast throws ClassCastException when the context is not an Activity. isDestroyed
        // exists only from API 17, so older versions check isFinishing alone.
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                isAlive = false;
            }
        } else {
            if (activity.isFinishing()) {
                isAlive = false;
            }
        }
        return isAlive;
    }

    public interface ManagerCallBack {
        public void ready();
    }

    private static class TransformAnimation extends Animation {

        private Matrix mMatrix;

        private TransformAnimation(Matrix matrix) {
            this.mMatrix = matrix;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The same matrix is set at every time step, so the animation applies a static
            // transform rather than motion.
            t.setTransformationType(Transformation.TYPE_MATRIX);
            t.getMatrix().set(mMatrix);
        }
    }

    /**
     * Each setter returns this so values can be chained, for example
     * setPageWidth(1000).setPageZoomWidth(1500). The MediaElement constructor reads only the page
     * width and the zoom width.
     */
    public static class SizeDetailBox {

        private int mPageWidth, mPageHeight, mPageZoomWidth, mPageZoomHeight, mCurrentPageNumber;
        private int mTileViewWidth, mTileViewHeight;
        private float mTileViewPosX, mTileViewPosY;
        private DesignElementCallback mElementCallback;

        private Magazine mMagazine;

        public int getTileViewWidth() {
            return mTileViewWidth;
        }

        public SizeDetailBox setTileViewWidth(final int tileViewWidth) {
            mTileViewWidth = tileViewWidth;
            return this;
        }

        public int getTileViewHeight() {
            return mTileViewHeight;
        }

        public SizeDetailBox setTileViewHeight(final int tileViewHeight) {
            mTileViewHeight = tileViewHeight;
            return this;
        }

        public float getTileViewPosX() {
            return mTileViewPosX;
        }

        public SizeDetailBox setTileViewPosX(float tileViewPosX) {
            this.mTileViewPosX = tileViewPosX;
            return this;
        }

        public float getTileViewPosY() {
            return mTileViewPosY;
        }

        public SizeDetailBox setTileViewPosY(float tileViewPosY) {
            this.mTileViewPosY = tileViewPosY;
            return this;
        }

        public int getPageWidth() {
            return mPageWidth;
        }

        public SizeDetailBox setPageWidth(final int pageWidth) {
            mPageWidth = pageWidth;
            return this;
        }

        public int getPageHeight() {
            return mPageHeight;
        }

        public SizeDetailBox setPageHeight(final int pageHeight) {
            mPageHeight = pageHeight;
            return this;
        }

        public int getPageZoomWidth() {
            return mPageZoomWidth;
        }

        public SizeDetailBox setPageZoomWidth(final int pageZoomWidth) {
            mPageZoomWidth = pageZoomWidth;
            return this;
        }

        public int getPageZoomHeight() {
            return mPageZoomHeight;
        }

        public SizeDetailBox setPageZoomHeight(final int pageZoomHeight) {
            mPageZoomHeight = pageZoomHeight;
            return this;
        }

        public Magazine getMagazine() {
            return mMagazine;
        }

        public SizeDetailBox setMagazine(final Magazine mMagazine) {
            this.mMagazine = mMagazine;
            return this;
        }

        public int getCurrentPageNumber() {
            return mCurrentPageNumber;
        }

        public SizeDetailBox setCurrentPageNumber(final int currentPageNumber) {
            mCurrentPageNumber = currentPageNumber;
            return this;
        }

        public DesignElementCallback getDesignElementCallback() {
            return mElementCallback;
        }

        public SizeDetailBox setDesignElementCallback(final DesignElementCallback designElementCallback) {
            mElementCallback = designElementCallback;
            return this;
        }
    }


}
