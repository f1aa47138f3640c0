package com.jaltetix.contentLoader;

import android.graphics.Bitmap;

/**
 * Interface, which presents the main method for loading resources.
 */
interface StartEventCall {
    /**
     * Starts loading the resource of the given {@link ContentItemTask}.
     */
    void startRequest(ContentItemTask itemTask, boolean highPriority);

    /**
     * Calls to get resource as {@link Bitmap} synchronously checking in cache first, then downloading.
     */
    Bitmap getBitmap(ContentItemTask itemTask);

    /**
     * Starts loading the resource path of the given {@link ContentItemTask}.
     */
    void startPathRequest(ContentItemTask contentItemTask, boolean highPriority);

}
