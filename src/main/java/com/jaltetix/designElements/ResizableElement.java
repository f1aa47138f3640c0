package com.jaltetix.designElements;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.reader.tileView.widgets.ZoomPanLayout;

/**
 * Element whose multi-pointer touches on a child view are handed to the zoom pan layout, so pinch
 * and double-tap zooming still work over it.
 */
public class ResizableElement extends MediaElement {

    private ZoomPanLayout mZoomPanLayout;

    public ResizableElement(Context context) {
        super(context);
    }

    public ResizableElement(@NonNull Context context, @NonNull ActiveDataParent pluginDatum, @NonNull SizeDetailBox pageDetailBox) {
        super(context, pluginDatum, pageDetailBox);
    }


    /**
     * Intentionally a no-op for this type.
     */
    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {

    }

    /**
     * link element to layout for resize to double tap event
     *
     * @param zoomPanLayout
     */
    public void setZoomPanLayout(ZoomPanLayout zoomPanLayout) {
        mZoomPanLayout = zoomPanLayout;
    }

    /**
     * to do not lost touch event for double tap event on webView and fire it to parent element handle mechanism
     *
     * @param target
     */
    public void setTouchEventForHandleMultiGestureTaps(View target) {
        target.setOnTouchListener(mOnTouchListener);
    }

    /**
     * multi-pointer touches are transferred to the zoom pan layout
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isTransferred = false;
            if (event.getPointerCount() > 1) {
                // Event coordinates are offset by this element's position to express them in the
                // layout's space.
                isTransferred = mZoomPanLayout.onTransferTouchEvent(event,
                        (int) (getX() + event.getX()),
                        (int) (getY() + event.getY()));
            }
            return isTransferred;
        }
    };
}
