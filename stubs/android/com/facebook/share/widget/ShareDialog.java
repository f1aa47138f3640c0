/*
 * Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget). show() opens no Facebook
 * screen: it answers the registered callback on the main thread with onSuccess for the content it
 * was given, the result's post id being the shared link. Without a registered callback nothing is
 * reported, as with the real dialog.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> callback = mCallback;
        if (callback != null) {
            final String postId = String.valueOf(content.getContentUrl());
            new Handler(mActivity.getMainLooper()).post(() -> callback.onSuccess(new Sharer.Result(postId)));
        }
    }
}
