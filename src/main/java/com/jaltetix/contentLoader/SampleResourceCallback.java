package com.jaltetix.contentLoader;

import android.graphics.Bitmap;

/**
 * Simple {@link com.jaltetix.contentLoader.ResourceCallback} implementation where all callback methods are no-ops
 * so that implementations can override only the methods they're interested in.
 */
public class SampleResourceCallback implements ResourceCallback {
    @Override
    public void onResult(Bitmap bitmapResource) { /* Do nothing */ }

    /**
     * A failure is dropped silently unless a subclass overrides this method.
     */
    @Override
    public void onFailure(Exception e) { /* Do nothing */ }

}
