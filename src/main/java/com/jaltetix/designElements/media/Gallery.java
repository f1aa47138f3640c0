/*
 * Shows a looping slideshow of a gallery's images, each with an optional title and description
 * drawn over a translucent band at the image's bottom. When the heap check allows, two stacked
 * image views take turns: a timer brings the next view to the front and runs an animator set that
 * fades it in and the other out, and when the set ends the now-hidden view is loaded with the
 * following image. Otherwise a single view is reloaded with a Glide cross-fade on each tick. Image
 * files are fetched through ContentLoader, and their local paths are cached by image index in a
 * map that both views share. The timer runs only while the element is visible, and hiding the
 * element clears both bitmaps.
 */
package com.jaltetix.designElements.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.contentLoader.PathCallBack;
import com.jaltetix.contentLoader.ResPathsHelper;
import com.jaltetix.data.magazinedata.activedata.GalleryActiveData;
import com.jaltetix.data.magazinedata.activedata.GalleryImageData;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.utils.DeviceUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class Gallery extends MediaElement {

    /**
     * Values of the gallery mode string matched by initScaleTypes; any other value falls back to
     * the stretch scale type.
     */
    private final String GALLERY_MODE_CENTER = "center";
    private final String GALLERY_MODE_BOTTOM = "bottom";
    private final String GALLERY_MODE_STRETCH = "stretch";
    private final String GALLERY_MODE_CROP = "crop";

    private GalleryActiveData mGalleryActiveData;
    /**
     * mIndex is the next image to load and wraps to 0 after the last one. mCurrentImgIndex is the
     * view loaded last; it toggles between 0 and 1 only when both views are in use.
     */
    private int mIndex, mCurrentImgIndex;
    private Handler mHandler = new Handler();
    private List<GalleryImageData> mGalleryImageDatas;
    /**
     * Slide interval, replaced by the gallery's time in seconds when one is given.
     */
    private long mTimeMilli = 3000; //3sec
    private String mMagazineId;
    private GalleryImageViewWithText[] imgViewArray = new GalleryImageViewWithText[2];
    private AnimatorSet mAnimatorSet0, mAnimatorSet1;
    private final int FADE_DURATION = 500;
    private boolean isShowAnimation;
    /**
     * Local file paths keyed by image index, filled as downloads finish. Both views share this
     * map, so an image downloaded once is loaded from disk on later rounds.
     */
    private SparseArray<String> mPaths = new SparseArray<>();
    /**
     * Set in the constructor to the portrait screen height, so an element up to one screen above
     * or below the visible area already counts as drawn.
     */
    private int mVisibleAreaOffset;  //is used to load images before they become visible


    public Gallery(Context context) {
        super(context);
    }

    public Gallery(Context context, GalleryActiveData galleryActiveData, SizeDetailBox sizeDetailBox) {
        super(context, galleryActiveData, sizeDetailBox);
        mVisibleAreaOffset = JaltetixApplication.getAppComponent().getJAppSettings().getScreenSizePortraitPoint().y;
        mGalleryActiveData = galleryActiveData;
        mMagazineId = sizeDetailBox.getMagazine().getId();

        if (mGalleryActiveData.getTime() != null) {
            // The time is in seconds, so "2.5" becomes 2500 ms. Double.valueOf throws on text that
            // is not a number.
            mTimeMilli = (long) (Double.valueOf(mGalleryActiveData.getTime()) * 1000);
        }

        mGalleryImageDatas = galleryActiveData.getGalleryImageData();

        // Without image data no views are created; the visibility handler checks the same field
        // before it touches them.
        if (mGalleryImageDatas != null) {
            isShowAnimation = DeviceUtils.isCurrentHeapSizeOverBorderSize();

            imgViewArray[0] = new GalleryImageViewWithText(context, mMagazineId);
            imgViewArray[0].mPaths = mPaths;
            imgViewArray[0].FADE_DURATION = FADE_DURATION;

            imgViewArray[1] = new GalleryImageViewWithText(context, mMagazineId);
            imgViewArray[1].mPaths = mPaths;
            imgViewArray[1].FADE_DURATION = FADE_DURATION;

            // When cross-fading, view 0 starts hidden (the view, not its image: a float alpha)
            // because the first load goes to view 1, which stays opaque. Without cross-fading,
            // view 0 is the only view and stays opaque.
            if (isShowAnimation) imgViewArray[0].setAlpha(0f);
            // Runs before view 1 can be dropped, because it sets the scale type on both views.
            initScaleTypes();
            addView(imgViewArray[0], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isShowAnimation) {
                addView(imgViewArray[1], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                createAnimators();
            } else {
                // Without animation only view 0 is used: loadImage keeps mCurrentImgIndex at 0,
                // and the timer reloads that view directly.
                imgViewArray[1] = null;
            }
        }
    }

    @Override
    protected boolean isDrawArea(Rect visibleAreaRect, Rect currentElement) {
        // Widens the visible rectangle by mVisibleAreaOffset at the top and bottom before the
        // intersection test.
        return currentElement.intersects(visibleAreaRect.left, visibleAreaRect.top - mVisibleAreaOffset, visibleAreaRect.right, visibleAreaRect.bottom + mVisibleAreaOffset);
    }

    @Override
    protected boolean isNeedMandatoryDraw() {
        return false;
    }

    private void initScaleTypes() {
        switch (mGalleryActiveData.getMode()) {
            case GALLERY_MODE_CENTER: {
                imgViewArray[0].setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgViewArray[1].setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            }
            case GALLERY_MODE_BOTTOM: {
                imgViewArray[0].setScaleType(ImageView.ScaleType.FIT_END);
                imgViewArray[1].setScaleType(ImageView.ScaleType.FIT_END);
                break;
            }
            case GALLERY_MODE_CROP: {
                imgViewArray[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgViewArray[1].setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            }
            case GALLERY_MODE_STRETCH: {
                imgViewArray[0].setScaleType(ImageView.ScaleType.FIT_XY);
                imgViewArray[1].setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            }
            default: {
                imgViewArray[0].setScaleType(ImageView.ScaleType.FIT_XY);
                imgViewArray[1].setScaleType(ImageView.ScaleType.FIT_XY);

            }
        }
    }

    /**
     * Set 0 fades view 0 in and view 1 out, and set 1 does the reverse. Both animators in a set
     * are added with play, so they run together for 500 ms.
     */
    private void createAnimators() {

        mAnimatorSet0 = new AnimatorSet();
        mAnimatorSet0.addListener(listener);
        ObjectAnimator animator001 = ObjectAnimator.ofFloat(imgViewArray[0], "alpha", 0, 1);
        animator001.setDuration(FADE_DURATION);
        mAnimatorSet0.play(animator001);

        ObjectAnimator animator110 = ObjectAnimator.ofFloat(imgViewArray[1], "alpha", 1, 0);
        animator110.setDuration(FADE_DURATION);
        mAnimatorSet0.play(animator110);

        mAnimatorSet1 = new AnimatorSet();
        mAnimatorSet1.addListener(listener);
        ObjectAnimator animator101 = ObjectAnimator.ofFloat(imgViewArray[1], "alpha", 0, 1);
        animator101.setDuration(FADE_DURATION);
        mAnimatorSet1.play(animator101);

        ObjectAnimator animator010 = ObjectAnimator.ofFloat(imgViewArray[0], "alpha", 1, 0);
        animator010.setDuration(FADE_DURATION);
        mAnimatorSet1.play(animator010);
    }

    /**
     * After a fade, the view that is now hidden receives the next image, so it is ready for the
     * next tick.
     */
    private AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            loadImage(false);

            // The next tick is scheduled only while the inherited visibility flag is set, so a
            // fade that ends after hiding does not restart the timer.
            if (mElementVisibilityState) {
                mHandler.postDelayed(mRunnable, mTimeMilli);
            }
        }
    };

    /**
     * Trace on first show, with animation: the first load puts image 0 into view 1, which is
     * opaque, and the second puts image 1 into view 0, which is still transparent. One interval
     * later, set 0 fades view 0 in. The indices are not reset, so showing the element again
     * continues with the next image in turn.
     */
    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
        if (mGalleryImageDatas != null) {

            if (toIsVisible) {
                mHandler.post(this::loadCurrentImageFirst);

                if (isShowAnimation) {
                    mHandler.post(this::loadCurrentImageSecond);
                }
                mHandler.postDelayed(mRunnable, mTimeMilli);

            } else {
                // Removing the timer stops future swaps; clearing the bitmaps drops the images
                // while hidden, and the next show loads them again from mPaths or ContentLoader.
                mHandler.removeCallbacks(mRunnable);
                imgViewArray[0].setImageBitmap(null);
                if (imgViewArray[1] != null) {
                    imgViewArray[1].setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Posted separately from loadCurrentImageSecond, so each load runs as its own message; each
     * call loads the next image in turn into the other view.
     */
    final void loadCurrentImageFirst() {
        loadImage(false);
    }

    final void loadCurrentImageSecond() {
        loadImage(false);
    }

    /**
     * With animation, mCurrentImgIndex names the view loaded last, which holds the next slide.
     * That view is moved to the front and faded in, and the animator listener schedules the
     * following tick. Without animation, view 0 is reloaded with a Glide cross-fade and the timer
     * reschedules itself here.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowAnimation) {
                imgViewArray[mCurrentImgIndex].moveFront();
                if (mCurrentImgIndex == 0) {
                    mAnimatorSet0.start();
                } else {
                    mAnimatorSet1.start();
                }
            } else {
                loadImage(true);
                mHandler.postDelayed(mRunnable, mTimeMilli);
            }
        }
    };

    /**
     * Switches the target view first, then fills it with image mIndex and advances mIndex. With
     * three images and two views, the loads go image 0 to view 1, 1 to view 0, 2 to view 1, then 0
     * to view 0. The title and description are set before the bitmap arrives.
     */
    private void loadImage(boolean isCrossFade) {

        if (CollectionUtils.isNotEmpty(mGalleryImageDatas)) {
            mCurrentImgIndex = (isShowAnimation && mCurrentImgIndex == 0) ? 1 : 0;

            imgViewArray[mCurrentImgIndex].setTitle(mGalleryImageDatas.get(mIndex).getTitle());
            imgViewArray[mCurrentImgIndex].setDescription(mGalleryImageDatas.get(mIndex).getDescription());

            // A cached path is loaded directly. Otherwise the scaled-down file is fetched, and the
            // index travels with the request so that the path is cached under the right key.
            String path = mPaths.get(mIndex);
            if (path != null) {
                imgViewArray[mCurrentImgIndex].loadFromPath(path, isCrossFade);
            } else {
                String fileName = mGalleryImageDatas.get(mIndex).getActiveDataUrl().getPath(ResPathsHelper.GALLERY_SCALE_DOWN_PREFIX);
                imgViewArray[mCurrentImgIndex].load(fileName, isCrossFade, mIndex);
            }
            // Wraps around: with three images, index 2 is followed by 0.
            mIndex = (mIndex + 1 == mGalleryImageDatas.size()) ? 0 : mIndex + 1;
        }

    }

    /**
     * An image view that draws its title above its description in a translucent band along the
     * bottom edge of the displayed image, on top of the image itself.
     */
    private static class GalleryImageViewWithText extends AppCompatImageView {

        /**
         * Text sizes are in pixels, since TextPaint.setTextSize takes pixel values.
         */
        private final int TITLE_TEXT_SIZE = 45;
        private final int DESCRIPTION_TEXT_SIZE = 35;

        private Paint mTransparentPaint;
        private TextPaint mTitlePaint, mDescriptionPaint;

        private StaticLayout mTitleTextLayout, mDescriptionTextLayout;
        /**
         * Package-private fields set by Gallery right after construction; mPaths must be assigned
         * before load is called.
         */
        RequestManager mGlideInstance;
        int FADE_DURATION;
        private String mMagazineId;
        SparseArray<String> mPaths;

        public GalleryImageViewWithText(Context context, String magazineId) {
            super(context);

            mGlideInstance = Glide.with(context);
            mMagazineId = magazineId;

            mTransparentPaint = new Paint();
            mTransparentPaint.setColor(getResources().getColor(R.color.gallery_text_layout_transparent));
            mTransparentPaint.setStrokeWidth(0);

            mTitlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            mTitlePaint.setColor(Color.WHITE);
            mTitlePaint.setTextSize(TITLE_TEXT_SIZE);

            mDescriptionPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            mDescriptionPaint.setColor(Color.WHITE);
            mDescriptionPaint.setTextSize(DESCRIPTION_TEXT_SIZE);
        }

        /**
         * The text wraps at the view's width at the time of the call, so the layout is built when
         * the slide is loaded, not when it is drawn.
         */
        public void setTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                mTitleTextLayout = null;
            } else {
                mTitleTextLayout = new StaticLayout(title, mTitlePaint
                        , getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            }
        }

        public void setDescription(String description) {
            if (TextUtils.isEmpty(description)) {
                mDescriptionTextLayout = null;
            } else {
                mDescriptionTextLayout = new StaticLayout(description, mDescriptionPaint
                        , getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            }
        }

        /**
         * Removing the view and adding it again puts it last in the parent's child list, so it
         * draws over the other view.
         */
        public void moveFront() {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
                parent.addView(this);
            }
        }

        /**
         * Local files are loaded with disk caching off, since they are already on disk; the
         * cross-fade variant is used only when the caller asks for it.
         */
        public void loadFromPath(String path, boolean isCrossFade) {

            if (!isCrossFade) {
                mGlideInstance.load("file://" + path)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(this);
            } else {
                mGlideInstance.load("file://" + path)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .crossFade(FADE_DURATION)
                        .into(this);
            }
        }

        /**
         * The index is passed as the transfer object and comes back in onResult as dataObj. The
         * path is therefore stored under the image it belongs to, even if Gallery's mIndex has
         * moved on by then.
         */
        public void load(String fileName, boolean isCrossFade, int index) {
            ContentLoader.getResource()
                    .setUrl(fileName)
                    .setCacheAttr(mMagazineId)
                    .setHighPriority()
                    .setTransferObject(index)
                    .getPath(new PathCallBack() {
                        @Override
                        public void onResult(String path, Object dataObj) {
                            mPaths.put((Integer) dataObj, path);
                            if (!isCrossFade) {
                                mGlideInstance.load("file://" + path)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(GalleryImageViewWithText.this);
                            } else {
                                mGlideInstance.load("file://" + path)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .crossFade(FADE_DURATION)
                                        .into(GalleryImageViewWithText.this);
                            }
                        }

                        // On failure nothing is drawn and no path is cached, so the next round for
                        // this index starts the download again.
                        @Override
                        public void onFailure(Exception e) {
                            // todo: handle errors
                        }
                    });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Text is drawn only when an image is shown and at least one of the two layouts
            // exists.
            if (getDrawable() == null) {
                return;
            }

            if (mTitleTextLayout == null && mDescriptionTextLayout == null) {
                return;
            }

            // Band height is the sum of both text heights; for example, a 60 px title and a 45 px
            // description give a 105 px band above the image bottom.
            int textLayoutHeight = 0;
            if (mDescriptionTextLayout != null) {
                textLayoutHeight += mDescriptionTextLayout.getHeight();
            }
            if (mTitleTextLayout != null) {
                textLayoutHeight += mTitleTextLayout.getHeight();
            }

            Drawable drawable = getDrawable();
            int bottom = getImageBottom(canvas, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            int leftGap = getImageLeft(canvas, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            // The band spans the image's width: a centred image leaves the same gap on the right.
            // Its height is the sum of both text heights.
            int right = canvas.getWidth() - (getScaleType() == ScaleType.FIT_CENTER ? leftGap : 0);
            canvas.drawRect(leftGap, bottom - textLayoutHeight, right, bottom, mTransparentPaint);

            // The layouts are stacked upward from the image bottom, description first and the
            // title above it; each is inset 10 px from the band's left edge.
            if (mDescriptionTextLayout != null) {
                canvas.save();
                bottom -= mDescriptionTextLayout.getHeight();
                canvas.translate(leftGap + 10, bottom);
                mDescriptionTextLayout.draw(canvas);
                canvas.restore();
            }

            if (mTitleTextLayout != null) {
                canvas.save();
                bottom -= mTitleTextLayout.getHeight();
                canvas.translate(leftGap + 10, bottom);
                mTitleTextLayout.draw(canvas);
                canvas.restore();
            }

        }

        /**
         * For FIT_CENTER this is the bottom of an image fitted to the canvas width. E.g. a
         * 2000x1000 image on a 1000x1000 canvas gives height 500 and bottom (1000 + 500) / 2 =
         * 750. An image too tall to fit by width, and other modes, use the canvas bottom.
         */
        private int getImageBottom(Canvas canvas, int intrinsicWidth, int intrinsicHeight) {

            int bottom;

            if (getScaleType() != ScaleType.FIT_CENTER) {
                bottom = canvas.getHeight();
            } else {
                // The factor is width over height, so nheight is the image height when fitted to
                // the canvas width.
                float factor = (float) intrinsicWidth / (float) intrinsicHeight;
                float nheight = canvas.getWidth() / factor;
                bottom = Math.min(canvas.getHeight(), (int) (((float) canvas.getHeight() + nheight) / 2.0F));
            }

            return bottom;
        }

        /**
         * Left is 0 unless the image is too tall to fit by width and is fitted, not stretched or
         * cropped; then it is the canvas width minus the height-fitted image width, halved for a
         * centred image. E.g. a 500x1000 image on a 1000x1000 canvas gives 1000 - 500 = 500 for
         * FIT_END and 250 for FIT_CENTER.
         */
        private int getImageLeft(Canvas canvas, int intrinsicWidth, int intrinsicHeight) {

            // nheight is the height an image of this width would have at the canvas's aspect
            // ratio. An image taller than that is limited by height, not by width.
            float factor = (float) intrinsicWidth / (float) canvas.getWidth();
            float nheight = factor * canvas.getHeight();

            int left = 0;
            if (intrinsicHeight > nheight && (getScaleType() == ScaleType.FIT_END || getScaleType() == ScaleType.FIT_CENTER)) {
                factor = (float) intrinsicWidth / (float) intrinsicHeight;
                nheight = factor * canvas.getHeight();
                left = canvas.getWidth() - (int) nheight;
                if (getScaleType() == ScaleType.FIT_CENTER) {
                    left /= 2;
                }
            }

            return left;
        }
    }

}
