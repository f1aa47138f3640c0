/*
 * Moves WebView fullscreen video into a host ViewGroup and reports page-load progress to a
 * ProgressViewStub. onShowCustomView attaches the video FrameLayout to the host view, marks
 * fullscreen and forwards ACTION_DOWN touches on its first child to an optional listener.
 * onHideCustomView detaches that view, clears the stored callback and resets the flag. Both report
 * the new state through FullscreenCallback. onBackPressed hides progress, leaves fullscreen and
 * returns whether fullscreen was active, so a caller can consume the back press only in that case.
 */
package com.jaltetix.designElements;

import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jaltetix.customview.ProgressViewStub;

final class CustomWebChromeClient extends WebChromeClient {

    private FrameLayout mFullScreenView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FullscreenCallback mFullscreenCallback;
    private ViewGroup mActivityVideoView;
    @Nullable
    private OnFullScreenTouchListener mFullScreenTouchListener;
    private final ProgressViewStub mProgressViewStub;

    private boolean isVideoFullscreen;

    interface FullscreenCallback {
        void onFullscreenChanged(boolean isFullScreen);
    }

    interface OnFullScreenTouchListener {
        void onTouchEvent();
    }

    CustomWebChromeClient(ViewGroup activityVideoView, ProgressViewStub progressViewStub) {
        mActivityVideoView = activityVideoView;
        mProgressViewStub = progressViewStub;
        isVideoFullscreen = false;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    void setOnFullscreenCallBack(FullscreenCallback fullscreenCallback) {
        mFullscreenCallback = fullscreenCallback;
    }

    void setOnFullScreenTouchEventListener(@Nullable OnFullScreenTouchListener onFullScreenTouchEventListener) {
        mFullScreenTouchListener = onFullScreenTouchEventListener;
    }

    @Override
    public void onShowCustomView(View customView, WebChromeClient.CustomViewCallback customViewCallback) {
        // Only a FrameLayout custom view is attached and marks fullscreen; for any other view the
        // state stays unchanged, yet the callback below is still told true.
        if (customView instanceof FrameLayout) {
            mFullScreenView = ((FrameLayout) customView);
            isVideoFullscreen = true;
            mCustomViewCallback = customViewCallback;
            mActivityVideoView.addView(mFullScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mActivityVideoView.setVisibility(View.VISIBLE);

            if (mFullScreenView.getChildCount() > 0) {
                final View fullScreenView = mFullScreenView.getChildAt(0);

                if (fullScreenView != null) {
                    fullScreenView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                if(mFullScreenTouchListener != null) {
                                    mFullScreenTouchListener.onTouchEvent();
                                }
                            }
                            // Returning false leaves the touch unconsumed, so the video view still
                            // handles the event itself.
                            return false;
                        }
                    });
                }
            }
        }
        if (mFullscreenCallback != null) {
            mFullscreenCallback.onFullscreenChanged(true);
        }
    }

    @Override
    public void onShowCustomView(View customView, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {
        // The requested orientation is ignored, so both overloads follow one path.
        onShowCustomView(customView, customViewCallback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mProgressViewStub != null) {
            // showProgress runs on every update and hideProgress follows only at 100, so a load
            // that reaches 100 ends with the progress hidden.
            mProgressViewStub.showProgress();

            if (newProgress == 100) {
                mProgressViewStub.hideProgress();
            }
        }
    }

    @Override
    public void onHideCustomView() {
        // Does nothing outside fullscreen, so a repeated call or a back press without video
        // reports no change.
        if (isVideoFullscreen) {

            // The callback is not notified when its class name contains ".chromium."; the view is
            // still removed and the state reset below in either case.
            if (mCustomViewCallback != null && !(mCustomViewCallback.getClass().getName().contains(".chromium."))) {
                mCustomViewCallback.onCustomViewHidden();
            }

            if (mFullScreenView != null) {
                mActivityVideoView.removeView(mFullScreenView);
                mFullScreenView = null;
            }

            isVideoFullscreen = false;
            mCustomViewCallback = null;
            if (mFullscreenCallback != null) {
                mFullscreenCallback.onFullscreenChanged(false);
            }
        }
    }

    public boolean onBackPressed() {
        // Uses the stub without the null check that onProgressChanged makes, so this requires a
        // non-null ProgressViewStub.
        mProgressViewStub.hideProgress();
        // Read before onHideCustomView resets the flag to false.
        boolean wasFullscreen = isVideoFullscreen;
        onHideCustomView();
        return wasFullscreen;
    }
}
