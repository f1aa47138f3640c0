/*
 * Places media elements at their stored default positions and shows them at a zoom scale in one of
 * two ways. While the scale is changing, children keep their real size and positions and onDraw
 * scales the canvas by mScale. Once onZoomEnd runs with a scale other than 1, the layout enters
 * resize mode: children are measured at scaled size, moved to scaled positions and told their new
 * size, and the canvas stays unscaled. Any new scale from setScale switches back to canvas
 * scaling.
 */
package com.jaltetix.reader.tileView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.jaltetix.designElements.MediaElement;
import com.jaltetix.reader.tileView.widgets.ScalingLayout;

import java.util.ArrayList;
import java.util.List;

public class ResizableLayout extends ViewGroup {
    private List<MediaElement> mMediaElementList = new ArrayList<>();
    private int mWidth, mHeight;
    private float mScale = 1;
    /**
     * True while children are laid out at the scaled size; set by onZoomEnd, cleared by setScale.
     */
    private boolean isInResizeMode = false;

    public ResizableLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ResizableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Only elements added here are measured and laid out, and each needs
     * ScalingLayout.LayoutParams, since onLayout casts to that type.
     */
    public void addViewToResizableLayout(MediaElement mediaElement) {
        addView(mediaElement);
        mMediaElementList.add(mediaElement);
    }

    /**
     * Does nothing at scale 1, since onZoomEnd only acts on other scales.
     */
    public void updateLayout() {
        onZoomEnd();
    }

    public void setScale(float scale) {
        // An equal scale is ignored, so it leaves resize mode unchanged.
        if (mScale != scale) {
            isInResizeMode = false;
            this.mScale = scale;
            invalidate();
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isInResizeMode) {
            for (MediaElement mediaElement : mMediaElementList) {
                ScalingLayout.LayoutParams lp = (ScalingLayout.LayoutParams) mediaElement.getLayoutParams();
                mediaElement.layout(lp.defaultX, lp.defaultY,
                        lp.defaultX + mediaElement.getMeasuredWidth(), lp.defaultY + mediaElement.getMeasuredHeight());
            }
        } else {
            for (MediaElement mediaElement : mMediaElementList) {
                ScalingLayout.LayoutParams lp = (ScalingLayout.LayoutParams) mediaElement.getLayoutParams();
                // Positions are truncated: with mScale 1.5 and defaultX 33, lp.x is 49.
                lp.x = (int) (lp.defaultX * mScale);
                lp.y = (int) (lp.defaultY * mScale);
                int width = mediaElement.getMeasuredWidth();
                int height = mediaElement.getMeasuredHeight();
                mediaElement.layout(lp.x, lp.y, lp.x + width, lp.y + height);
                mediaElement.elementIsResized(width, height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInResizeMode) {
            for (MediaElement mediaElement : mMediaElementList) {
                mediaElement.measure(
                        MeasureSpec.makeMeasureSpec(mediaElement.mRealWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mediaElement.mRealHeight, MeasureSpec.EXACTLY));
            }
        } else {
            for (MediaElement mediaElement : mMediaElementList) {
                // Sizes are truncated the same way: a real width of 33 at scale 1.5 measures 49.
                mediaElement.measure(
                        MeasureSpec.makeMeasureSpec((int) (mediaElement.mRealWidth * mScale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (mediaElement.mRealHeight * mScale), MeasureSpec.EXACTLY));
            }
        }
        // Own size always comes from setSize, whatever the parent offers; before setSize it is 0
        // by 0.
        setMeasuredDimension(mWidth, mHeight);
    }

    public void onZoomEnd() {
        if (mScale != 1) {
            isInResizeMode = true;
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // In resize mode the children are already laid out at the scaled size
        if (isInResizeMode) {
            canvas.scale(1, 1);
        } else {
            canvas.scale(mScale, mScale);
        }
        super.onDraw(canvas);
    }
}
