/*
 * Passes only ACTION_UP events to the listener given at construction and returns its answer; every
 * other event, or any event when the listener is null, is reported as handled (true).
 */
package com.jaltetix.reader.tileView.view;

import android.view.MotionEvent;

public class TouchUpGestureDetector {

    public interface OnTouchUpListener{
        boolean onTouchUp(MotionEvent event);
    }

    private OnTouchUpListener mOnTouchUpListener;

    public TouchUpGestureDetector(OnTouchUpListener listener){
        mOnTouchUpListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event){
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnTouchUpListener != null){
            return mOnTouchUpListener.onTouchUp(event);
        }
        return true;
    }
}
