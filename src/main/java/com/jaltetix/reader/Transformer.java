/*
 * Shows one magazine page, or a two-page spread, as a zoomable tiled view that stays transparent
 * until its content is ready. The builder-style setters must run before start(), which needs the
 * magazine, at least one page and the screen size. start() derives the image sizes and picks one
 * of three modes: a side-by-side spread in landscape, a single page, or a long scrolling page.
 * Each mode adds a whole-page detail level at the minimum scale and a tile level above it. Page
 * loads count down mNeedPagesLoadCount through mBackgroundLayerCallBack, media elements set
 * mElementsIsReady, and openForUser fades the view in once both are done.
 */
package com.jaltetix.reader;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.MediaElementManager;
import com.jaltetix.manager.JAppSettings;
import com.jaltetix.reader.tileView.TileView;
import com.jaltetix.reader.tileView.detail.DetailLevel;
import com.jaltetix.reader.tileView.detail.DetailLevelManager;
import com.jaltetix.reader.tileView.graphics.BitmapProvider;
import com.jaltetix.reader.tileView.widgets.ZoomPanLayout;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.MagazineUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class Transformer extends TileView implements Handler.Callback {

    /**
     * Receives taps, double taps and the fade-in notice. Every touch path calls it without a null
     * check, so it must be set before the view takes input.
     */
    public interface CallBackFromTileView {

        void tap();

        void onDoubleTap();

        void viewUpdate(long duration);
    }

    private MediaElementManager mMediaElementManager;
    private List<Page> mPageList;
    private Magazine mMagazine;
    private JAppSettings mJAppSettings;
    private LongModBackImageHelper mBackgroundImageHelper;
    private MediaElement.DesignElementCallback mDesignElementCallback;
    private CallBackFromTileView mCallBackFromTileView;
    /**
     * Holds the two child views of a spread; it stays empty in the other modes, so the forwarding
     * loops below do nothing there.
     */
    private List<TileView> mTileViewList;
    private Context mContext;

    private String mBaseUrl;
    private String mPagePattern;
    private int mTileWidth;
    private int mTileHeight;
    private int img_Zoom_Width;
    private int img_Zoom_Height;
    private int imgHeight;
    private int imgWidth;
    private Page mLeft;
    private Page mRight;
    private int mOnScreenWidth;
    private int mOnScreenHeight;
    private int mPosition;
    private boolean mIsCropEnabled;
    private String mMagId;
    private long mLastModified;
    private String mTilePattern;
    private int magazineHeight;
    private int magazineWidth;
    /**
     * Never changed in the shown code, so the snapshot-listener branch in
     * setupLongPagesBackgroundLayer never runs.
     */
    private boolean mIsLoadAllImg = true;
    private static final int KEY_PAGE_LOAD_COMPLETE_EVENT = 777;
    private Handler mHandler = new Handler(this);
    private boolean mPageIsVisible;
    private boolean mElementsIsReady;
    /**
     * Set only when mNeedPagesLoadCount is back to zero.
     */
    private boolean mPagesIsReady;
    /**
     * Counts the page background loads still awaited. Each mode raises it once per page that gets
     * a background and mBackgroundLayerCallBack lowers it.
     */
    private int mNeedPagesLoadCount;
    /**
     * Share of the gap between the minimum scale and 1 at which the tile layer starts; see
     * calculateZoomLayerBorder.
     */
    private static final int ZOOM_LAYER_PERCENT = 20;
    public int pageHeight;
    private static final double MAX_HEAP_SIZE = 1024 * 1024 * 128; // In Bytes or 128 Mb
    // 0.03 is 3% changes pages sizes in the magazine
    private static final float SINGLE_PAGE_MODE_DELTA = 0.03f;

    public Transformer(Context context) {
        super(context);
        mContext = context;
        mTileViewList = new ArrayList<>();
        // Tablet detection and the portrait screen size used below both come from these settings.
        mJAppSettings = JaltetixApplication.getAppComponent().getJAppSettings();
    }

    public Transformer setMagazineMobileFull(MagazineMobileFull magazineMobileFull) {
        mMagazine = magazineMobileFull.getMagazine();
        mPageList = magazineMobileFull.getPages();
        mIsCropEnabled = magazineMobileFull.isCrop();
        return this;
    }

    public Transformer setDesignElementCallback(MediaElement.DesignElementCallback designElementCallback) {
        mDesignElementCallback = designElementCallback;
        return this;
    }

    public Transformer setCallBackFromTileView(CallBackFromTileView callBackFromTileView) {
        this.mCallBackFromTileView = callBackFromTileView;
        return this;
    }

    public Transformer setPosition(int position) {
        mPosition = position;
        return this;
    }

    public Transformer setOnScreenSize(int width, int height) {
        mOnScreenWidth = width;
        mOnScreenHeight = height;
        return this;
    }

    public Transformer setPages(Page left, Page right) {
        mLeft = left;
        mRight = right;
        return this;
    }

    public Transformer start() {
        mMagId = mMagazine.getId();
        mBaseUrl = mMagazine.getHrUrl().getBase();
        mLastModified = mMagazine.getLastModified();
        magazineWidth = mMagazine.getWidth();
        magazineHeight = mMagazine.getHeight();
        // Height over width of the magazine format, e.g. 1500 / 1000 = 1.5, used to size the
        // background images.
        float magazineSizeRatio = (float) magazineHeight / magazineWidth;
        mPagePattern = mJAppSettings.isTablet() ? mMagazine.getHrUrl().getPageSuffixMedium()
                : mMagazine.getHrUrl().getPageSuffix();
        // The last-modified value is appended as a query, so a changed magazine yields new page
        // and tile URLs.
        mPagePattern += "?" + mLastModified;
        mTilePattern = mMagazine.getHrUrl().getBlockSuffixFixed() + "?" + mLastModified;

        mTileWidth = mMagazine.getZ2TileWidth();
        mTileHeight = mMagazine.getZ2TileHeight();

        // The right page stands in when there is no left page, e.g. on the first spread.
        Page page = mLeft != null ? mLeft : mRight;

        // A page height of 0 means the page has the magazine's normal height.
        pageHeight = page.getHeight() != 0 ? page.getHeight() : magazineHeight;

        // Preparing Zoom Layer configuration and Page images
        img_Zoom_Width = page.getL2Width();
        float ratio = (float) pageHeight / magazineWidth;
        // The ratio divides by the magazine width, not by the zoom width. With an L2 width of
        // 2000, pageHeight 3000 and magazineWidth 1000, the ratio is 3 and the zoom height is
        // 6000.
        img_Zoom_Height = (int) (img_Zoom_Width * ratio);

        // Preparing Background layer images configs
        imgWidth = mMagazine.getImgWz1();
        imgHeight = (int) (imgWidth * magazineSizeRatio);

        // How many magazine heights the page spans, e.g. 3000 / 1000 = 3 for a long page, or 1.02
        // for a normal one.
        float magazinesInPageFloat = (float) pageHeight / magazineHeight;

        // Define page mode( Spread, landscape mode, single page mode, page with long scroll )
        final boolean isPagePerPage = MagazineUtils.isPagePerPageMode(mMagazine);
        final boolean isLandscape = DeviceUtils.isLandscape(getContext());
        final boolean isDoubleSpread = isLandscape && !isPagePerPage;

        // This must run before the mode setup because getCalculatedLayoutParams may widen
        // mOnScreenWidth, and the minimum scale is derived from that width.
        setLayoutParams(getCalculatedLayoutParams());
        // The view starts invisible; openForUser fades it in once pages and media elements report
        // ready.
        setAlpha(0);

        if (isDoubleSpread) {
            initDoublePageMode();
        } else {
            mLeft = page;
            // Within 3% of one magazine height, e.g. 1.02, the page counts as single. Taller
            // pages, e.g. 3, take the long-page path.
            if (Math.abs(magazinesInPageFloat - 1f) < SINGLE_PAGE_MODE_DELTA) {
                initSinglePageMode(mLeft);
            } else if (magazinesInPageFloat > 1) {
                initLongPageMode(mLeft, magazinesInPageFloat);
            }
        }
        return this;
    }

    private void initSinglePageMode(Page page) {
        setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
        // The smallest scale fits the zoom image to the screen width, so the page image is the
        // layer at that scale and tiles start at zoomLayerValue.
        float minScale = calculateMinScale(mOnScreenWidth);
        float zoomLayerValue = calculateZoomLayerBorder(minScale);

        DetailData pageData = new DetailData(mBaseUrl, mPagePattern,
                DetailData.PAGE, page.getNumber(), page.getL1Type());
        addDetailLevel(minScale, pageData, img_Zoom_Width, img_Zoom_Height);

        DetailData tileData = new DetailData(mBaseUrl, mTilePattern,
                DetailData.TILE, page.getNumber(), page.getL2Type());
        // The tile size on the layer grid is the raw tile size multiplied by the scale at which
        // the tile layer starts.
        int tileRealWidth = (int)(mTileWidth * zoomLayerValue);
        int tileRealHeight = (int)(mTileHeight * zoomLayerValue);

        addDetailLevel(zoomLayerValue, tileData, tileRealWidth, tileRealHeight, mTileWidth, mTileHeight);

        setSize(img_Zoom_Width, img_Zoom_Height);

        int number = page.getNumber();
        String pattern = mPagePattern.replace(DetailData.URL_PNUM, Integer.toString(number))
                .replace(DetailData.URL_TYPE, page.getL1Type());

        // The count is raised before the helper is built, so any ready call from the helper
        // already includes this page.
        mNeedPagesLoadCount += 1;
        mBackgroundImageHelper = new LongModBackImageHelper(getContext(), true)
                .setAttributes(mMagId, mBaseUrl, mBackgroundLayerCallBack)
                .initializeWithOnePageMode(this, pattern);

        setSize(img_Zoom_Width, img_Zoom_Height);

        setBitmapProvider(mBitmapProvider);

        //prepare and set scale of component
        setScale(0);
        addZoomPanListener(mZoomListener);
        setLevelChangeListener(mLevelChangeListener);
    }

    private void initLongPageMode(Page page, float magazinesInPageFloat) {

        float minScale = calculateMinScale(mOnScreenWidth);
        float zoomLayerValue = calculateZoomLayerBorder(minScale);

        DetailData pageData = new DetailData(mBaseUrl, mPagePattern,
                DetailData.BLOCK_PAGE, page.getNumber(), page.getL1Type());
        // The block layer height is the screen width scaled by the background image ratio, e.g.
        // 1080 / 1000 * 1500 = 1620.
        float layerOnScreenHeight = (float)mOnScreenWidth / imgWidth * imgHeight;

        addDetailLevel(minScale, pageData, img_Zoom_Width, (int)layerOnScreenHeight);

        DetailData tileData = new DetailData(mBaseUrl, mTilePattern,
                DetailData.TILE, page.getNumber(), page.getL2Type());

        int tileRealWidth = (int)(mTileWidth * zoomLayerValue);
        int tileRealHeight = (int)(mTileHeight * zoomLayerValue);

        addDetailLevel(zoomLayerValue, tileData, tileRealWidth, tileRealHeight, mTileWidth, mTileHeight);

        setSize(img_Zoom_Width, img_Zoom_Height);

        setBitmapProvider(mBitmapProvider);
        //prepare and set scale of component
        setScale(0);
        // One background load is expected. Without the background layer, ready() is called at
        // once, which brings the count straight back to zero.
        mNeedPagesLoadCount++;
        if (isBackgroundLayerImagesAvailable()) {
            setupLongPagesBackgroundLayer(page, magazinesInPageFloat);
        } else {
            // No background image to wait for.
            mBackgroundLayerCallBack.ready();
        }

        addZoomPanListener(mZoomListener);
        setLevelChangeListener(mLevelChangeListener);
    }

    /**
     * Setup Background Layer TileView for long page mode
     */
    private void setupLongPagesBackgroundLayer(Page page, float magazinesInPageFloat) {
        // Rounds the page length up to whole screens, e.g. 2.4 magazine heights give 3.
        int magazinesInPageInt = (int) Math.ceil(magazinesInPageFloat);
        //Setup number of page screens and number of tiles projecting
        float tileProjectionFactor = (img_Zoom_Height / magazinesInPageFloat) / mTileHeight;
        int screenY = mJAppSettings.getScreenSizePortraitPoint().y;
        // Fling speed is capped at 1.2 portrait screen heights, e.g. 1920 gives 2304.
        setMaxVelocity((int)(screenY * 1.2));

        int number = page.getNumber();
        String pattern = mPagePattern.replace(DetailData.URL_PNUM, Integer.toString(number))
                .replace(DetailData.URL_TYPE, page.getL1Type());

        mBackgroundImageHelper = new LongModBackImageHelper(getContext(), mIsLoadAllImg)
                .setAttributes(mMagId, mBaseUrl, mBackgroundLayerCallBack)
                .setSizeInfo(magazinesInPageInt, tileProjectionFactor)
                .initialize(this, pattern);

        if(!mIsLoadAllImg) {
            mTileCanvasViewGroup.setSnapShotListener(mBackgroundImageHelper.mSnapShotListener);
        }
    }

    private boolean isBackgroundLayerImagesAvailable() {
        // The background layer is used only when the app's heap limit is at least 128 MiB.
        return Runtime.getRuntime().maxMemory() >= MAX_HEAP_SIZE;
    }

    @NonNull
    private ViewGroup.LayoutParams getCalculatedLayoutParams() {
        ViewGroup.LayoutParams layoutParams;
        // With crop on and background images shorter than the screen, the width is rescaled to
        // keep the image ratio. For example, a 1000x800 image on a 1600-high screen gives a width
        // of 2000, centred horizontally. The widened width is also written back to mOnScreenWidth.
        if (mIsCropEnabled && imgHeight < mOnScreenHeight) {
            float ratio = (float) imgHeight / imgWidth;
            mOnScreenWidth = (int) (mOnScreenHeight / ratio);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(mOnScreenWidth, mOnScreenHeight);
            layoutParams = frameLayoutParams;
            // Define Center gravity for View if it have empty space in horizontal mode
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams = new ViewGroup.LayoutParams(mOnScreenWidth, mOnScreenHeight);
        }
        return layoutParams;
    }

    private float calculateMinScale(float onScreenWidth) {
        // Scale at which the zoom image exactly fills the given width, e.g. 1080 / 2160 = 0.5.
        return onScreenWidth / img_Zoom_Width;
    }

    private float calculateZoomLayerBorder(float minScale) {
        // Moves 20% of the way from minScale toward 1: for minScale 0.5 the factor is 0.5 / 100 *
        // 20 = 0.1, so the border is 0.6.
        float factor = (((1f - minScale) / 100) * ZOOM_LAYER_PERCENT);
        return factor + minScale;
    }

    private void initDoublePageMode() {
        // The whole spread is two zoom images wide, and each child view gets one of them.
        setSize(img_Zoom_Width * 2, img_Zoom_Height);
        setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);

        LinearLayout boxLayout = new LinearLayout(mContext);
        Space gutter = new Space(mContext);
        boxLayout.addView(gutter);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The zero-width gutter with weight 1 takes whatever horizontal space the two fixed-size
        // pages leave, and it comes before them in the row.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) gutter.getLayoutParams();
        params.width = 0;
        params.weight = 1.0f;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The first spread has no left page
        int leftIndex = mPosition == 0 ? 1 : 0;
        // Each page gets half the screen width, so the minimum scale is computed per page.
        float minScale = calculateMinScale(mOnScreenWidth / 2.0f);
        float zoomLayerValue = calculateZoomLayerBorder(minScale);
        int tileRealWidth = (int)(mTileWidth * zoomLayerValue);
        int tileRealHeight = (int)(mTileHeight * zoomLayerValue);

        // One background helper is shared by both halves of the spread and receives one
        // initialisation per present page.
        mBackgroundImageHelper = new LongModBackImageHelper(getContext(), true)
                .setAttributes(mMagId, mBaseUrl, mBackgroundLayerCallBack);
        TileView leftTileView = new TileView(mContext);
        // The children ignore touch; this view receives gestures and forwards zoom and pan to them
        // through mZoomListener.
        leftTileView.setCanHandleTouchEvent(false);
        // On the first spread (position 0) the left child gets no detail levels and no load count,
        // so only the right page is awaited.
        if (leftIndex == 0) {
            mNeedPagesLoadCount += 1;
            String pattern = mPagePattern.replace(DetailData.URL_PNUM, Integer.toString(mLeft.getNumber()))
                    .replace(DetailData.URL_TYPE, mLeft.getL1Type());

            DetailData pageData = new DetailData(mBaseUrl, mPagePattern,
                    DetailData.PAGE, mLeft.getNumber(), mLeft.getL1Type());
            leftTileView.addDetailLevel(minScale, pageData, img_Zoom_Width, img_Zoom_Height);
            DetailData tileData = new DetailData(mBaseUrl, mTilePattern,
                    DetailData.TILE, mLeft.getNumber(), mLeft.getL2Type());
            leftTileView.addDetailLevel(zoomLayerValue, tileData, tileRealWidth, tileRealHeight, mTileWidth, mTileHeight);
            mBackgroundImageHelper.initializeWithOnePageMode(leftTileView, pattern);
            leftTileView.setLevelChangeListener(mLevelChangeListener);
        }
        leftTileView.setSize(img_Zoom_Width, img_Zoom_Height);
        // Primes each child at the minimum scale so it matches this view's scale before any
        // gesture.
        leftTileView.onZoomEnd(minScale, ZoomPanLayout.ZoomPanListener.Origination.PINCH);
        leftTileView.setBitmapProvider(mBitmapProvider);
        mTileViewList.add(leftTileView);
        boxLayout.addView(leftTileView, img_Zoom_Width, img_Zoom_Height);

        TileView rightTileView = new TileView(mContext);
        rightTileView.setCanHandleTouchEvent(false);
        if (mRight != null) {
            mNeedPagesLoadCount += 1;
            String pattern = mPagePattern.replace(DetailData.URL_PNUM, Integer.toString(mRight.getNumber()))
                    .replace(DetailData.URL_TYPE, mRight.getL1Type());

            DetailData pageData = new DetailData(mBaseUrl, mPagePattern,
                    DetailData.PAGE, mRight.getNumber(), mRight.getL1Type());
            rightTileView.addDetailLevel(minScale, pageData, img_Zoom_Width, img_Zoom_Height);
            DetailData tileData = new DetailData(mBaseUrl, mTilePattern,
                    DetailData.TILE, mRight.getNumber(), mRight.getL2Type());
            rightTileView.addDetailLevel(zoomLayerValue, tileData, tileRealWidth, tileRealHeight, mTileWidth, mTileHeight);
            mBackgroundImageHelper.initializeWithOnePageMode(rightTileView, pattern);
            rightTileView.setLevelChangeListener(mLevelChangeListener);
        }

        rightTileView.setSize(img_Zoom_Width, img_Zoom_Height);
        rightTileView.onZoomEnd(minScale, ZoomPanLayout.ZoomPanListener.Origination.PINCH);
        rightTileView.setBitmapProvider(mBitmapProvider);
        mTileViewList.add(rightTileView);
        boxLayout.addView(rightTileView, img_Zoom_Width, img_Zoom_Height);
        // The row is added as a scaling group, so it zooms together with this view.
        addScalingViewGroup(boxLayout);

        addZoomPanListener(mZoomListener);
        setScale(0);
    }

    /**
     * Forwards this view's gestures to the spread's child views so their tile levels follow the
     * shared scale.
     */
    private ZoomPanLayout.SimpleZoomPanListener mZoomListener = new ZoomPanLayout.SimpleZoomPanListener() {
        @Override
        public void onZoomBegin(float scale, ZoomPanLayout.ZoomPanListener.Origination origin) {
            for (TileView tileView : mTileViewList) {
                tileView.onZoomBegin(scale, origin);
            }
        }

        @Override
        public void onPanEnd(int destinationX, int destinationY, ZoomPanLayout.ZoomPanListener.Origination origin) {
            for (TileView tileView : mTileViewList) {
                tileView.onPanEnd(destinationX, destinationY, origin);
            }
            // After a pan ends, media elements are re-activated for the new position.
            if (mMediaElementManager != null) {
                mMediaElementManager.activateElements();
            }
        }

        @Override
        public void onZoomEnd(float scale, ZoomPanLayout.ZoomPanListener.Origination origin) {
            // A scale just below 1 is snapped to exactly 1
            if (scale > 0.99f && scale < 1) {
                setScale(1f);
                for (TileView tileView : mTileViewList) {
                    tileView.onZoomEnd(1f, origin);
                }
            } else {
                for (TileView tileView : mTileViewList) {
                    tileView.onZoomEnd(scale, origin);
                }
            }

            mResizableLayout.onZoomEnd();
        }
    };

    /**
     * Loads tile bitmaps from the content loader. Whole-page requests return no bitmap and only
     * report that the page is shown. Blocks of a long page are loaded here only when no background
     * helper exists.
     */
    BitmapProvider mBitmapProvider = (tile, context) -> {
        Object data = tile.getData();
        Bitmap bitmap = null;
        if (data instanceof DetailData) {
            DetailData detailData = (DetailData) data;
            if (detailData.type == DetailData.TILE) {
                String fileName = detailData.getTileUrl(tile.getColumn(), tile.getRow());
                bitmap = loadBitmap(fileName);
            } else if (detailData.type == DetailData.PAGE) {
                // Page-level requests post a message to mHandler, so the media element setup in
                // viewUpdateEvent runs on the handler's thread.
                mHandler.obtainMessage(KEY_PAGE_LOAD_COMPLETE_EVENT).sendToTarget();
            }
            if (detailData.type == DetailData.BLOCK_PAGE) {
                mHandler.obtainMessage(KEY_PAGE_LOAD_COMPLETE_EVENT).sendToTarget();
                if (mBackgroundImageHelper == null) {
                    String fileName = detailData.getBlockUrl(tile.getRow());
                    bitmap = loadBitmap(fileName);
                }
            }
        }
        return bitmap;
    };

    private DetailLevelManager.DetailLevelChangeListener mLevelChangeListener = new DetailLevelManager
            .DetailLevelChangeListener() {
        @Override
        public void onDetailLevelChanged(DetailLevel detailLevel, TileView tileView) {
            // When the view goes back to the lowest layer while a background helper exists, the
            // view's loaded tiles are dropped.
            if (mBackgroundImageHelper != null &&
                    detailLevel.mLayerNumber == 0) {
                tileView.clearAllTiles();
            }
        }
    };

    private MediaElement.ManagerCallBack mManagerCallBack = new MediaElement.ManagerCallBack() {
        @Override
        public void ready() {
            mElementsIsReady = true;
            openForUser();
        }
    };

    private MediaElement.ManagerCallBack mBackgroundLayerCallBack = new MediaElement.ManagerCallBack() {
        @Override
        public void ready() {
            // Each finished page background lowers the count, and pages count as ready only when
            // it reaches zero.
            mNeedPagesLoadCount -= 1;
            mPagesIsReady = mNeedPagesLoadCount == 0;
            // if all pages load
            openForUser();
        }
    };

    @Override
    protected void processHit(MotionEvent event, int x, int y) {
        // A tap that a media element handles is reported as a double tap; any other tap is
        // reported as a plain tap.
        if (mMediaElementManager != null &&
                mMediaElementManager.handleElementClick(x, y)) {
            mCallBackFromTileView.onDoubleTap();
        } else {
            mCallBackFromTileView.tap();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The callback is posted so that it runs after the base class has handled the double tap.
        post(() -> mCallBackFromTileView.onDoubleTap());
        return super.onDoubleTap(event);
    }

    private Bitmap loadBitmap(String fileName) {
        return ContentLoader.getResource().setCacheAttr(mMagId).setUrl(fileName).getBitmap();
    }

    @Override
    public void pause() {
        super.pause();
        for (TileView tileView : mTileViewList) {
            tileView.pause();
        }
        if (mMediaElementManager != null) {
            mMediaElementManager.onPause(mPosition);
        }
        // Drops pending page-load messages, so a media-element setup queued before the pause does
        // not run. A later page request posts a new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resume() {
        super.resume();
        for (TileView tileView : mTileViewList) {
            tileView.resume();
        }
        if (mMediaElementManager != null) {
            mMediaElementManager.onResume(mPosition);
        }
    }

    // True if page view in user action bounds or false if hidden
    public void setPageVisibilityState(final boolean isVisible) {
        mPageIsVisible = isVisible;
        if (!isVisible) {
            // Let's return zoom scale to minimum scale
            setScale(mMinScale);
        }
        if (mMediaElementManager != null) {
            mMediaElementManager.setPageVisibility(mPosition, isVisible);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case KEY_PAGE_LOAD_COMPLETE_EVENT:
                viewUpdateEvent();
                break;
            default:
                break;
        }
        // Returning false leaves the message as not fully consumed by this callback.
        return false;
    }

    private void viewUpdateEvent() {
        // Media elements are created only once per view, so later page-load messages do nothing
        // here.
        if (mMediaElementManager == null) {
            mMediaElementManager = new MediaElementManager(mLeft, mRight, mManagerCallBack);
            // With no active media, the view counts elements as ready and may open right away;
            // otherwise mManagerCallBack sets the flag later.
            if (!mMediaElementManager.isActiveState()) {
                // Open transformer without media
                mElementsIsReady = true;
                openForUser();
                return;
            }
            // The box uses magazineWidth with the background image height as the page size,
            // alongside the view's current position and size.
            MediaElement.SizeDetailBox sizeDetailBox = new MediaElement.SizeDetailBox()
                    .setPageWidth(magazineWidth)
                    .setPageHeight(imgHeight)
                    .setTileViewPosX(getX())
                    .setTileViewPosY(getY())
                    .setTileViewWidth(getWidth())
                    .setTileViewHeight(getHeight())
                    .setPageZoomWidth(img_Zoom_Width)
                    .setPageZoomHeight(img_Zoom_Height)

                    .setCurrentPageNumber(mPosition)
                    .setMagazine(mMagazine)
                    .setDesignElementCallback(mDesignElementCallback);

            mMediaElementManager.drawActiveData(this, sizeDetailBox);
            if (mPageIsVisible) {
                // Activate the first page's media elements after a short delay
                postDelayed(() -> mMediaElementManager.activateFirstPage(), 400);
            }
        }
    }

    private void openForUser() {
        // Both flags must be set; whichever callback arrives last triggers the 300 ms fade, and
        // the same duration is passed to the listener.
        if (mPagesIsReady && mElementsIsReady) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            animator.setDuration(300);
            animator.start();
            mCallBackFromTileView.viewUpdate(300);
        }
    }

    public void onDestroy() {
        if (mMediaElementManager != null) {
            mMediaElementManager.onDestroy();
        }
    }

    /**
     * Holds one detail level's URL pattern. Page number and type are filled in at construction,
     * and the tile position when a URL is requested.
     */
    static class DetailData {

        static final String URL_PNUM = "%PNUM%";
        static final String URL_TYPE = "%TYPE%";
        static final String URL_X = "%X%";
        static final String URL_Y = "%Y%";
        @Retention(RetentionPolicy.SOURCE)
        @interface Type {}
        static final int PAGE = 1;
        static final int TILE = 2;
        static final int BLOCK_PAGE = 3;
        String mBase;
        String mPattern;
        int mPagePosition;
        int type;

        /**
         * For a pattern such as "p%PNUM%_%Y%" and page 5, the stored pattern becomes "p5_%Y%".
         */
        DetailData(String base, String pattern, @Type int type, int pageNumber, String pageType) {
            mBase = base;
            this.type = type;
            mPagePosition = pageNumber;
            mPattern = pattern
                    .replace(URL_PNUM, Integer.toString(pageNumber))
                    .replace(URL_TYPE, pageType);
        }

        String getTileUrl(int column, int row) {
            // Adds the base URL and replaces column and row, e.g. column 2 and row 3 turn
            // "%X%_%Y%" into "2_3".
            return mBase + mPattern
                    .replace(URL_X, String.valueOf(column))
                    .replace(URL_Y, String.valueOf(row));
        }

        String getBlockUrl(int row) {
           // Blocks of a long page are addressed by row only, so only the Y placeholder is
           // replaced.
           return mBase + mPattern
                   .replace(URL_Y, String.valueOf(row));
        }
    }

}
