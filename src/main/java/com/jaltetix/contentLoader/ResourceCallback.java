package com.jaltetix.contentLoader;

import android.graphics.Bitmap;

/**
 * The result of an image request, called on the thread that started the request.
 */
public interface ResourceCallback {

    void onResult(Bitmap bitmap);

    void onFailure(Exception e);
}
