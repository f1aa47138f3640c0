/*
 * Shares the current magazine page as a link when this highlighted element is clicked. The
 * constructor copies the magazine and current page number from the size detail box. A click builds
 * a link share from the magazine's short URL, title and description, and opens the platform share
 * dialog. When the host is MagazineViewerActivity and it supplies both a callback manager and a
 * callback, progress is shown and that callback is registered to receive the share result.
 */
package com.jaltetix.designElements.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.activedata.plugins.FbSharePluginData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSharePlugin extends HighLightMediaElement {

    private Magazine mMagazine;
    private int mCurrentPageNumber = -1;

    public FacebookSharePlugin(Context context) {
        super(context);
    }

    public FacebookSharePlugin(@NonNull Context context,
                               @NonNull FbSharePluginData activeData,
                               @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
        // Both values are read once, here. The Context-only constructor leaves the magazine null
        // and the page at -1, so a click on such an instance only logs an error.
        mMagazine = sizeDetailBox.getMagazine();
        mCurrentPageNumber = sizeDetailBox.getCurrentPageNumber();
    }

    @Override
    protected void onHighLightMediaClick(int x, int y) {
        shareToFacebook();
    }

    private void shareToFacebook() {
        if (mMagazine != null) {
            // The page is appended as a query parameter: a short URL S and page 3 give "S?page=3".
            String magazineURL = mMagazine.getShortUrl() + "?page=" + mCurrentPageNumber;
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(magazineURL))
                    .setContentTitle(mMagazine.getTitle())
                    .setContentDescription(mMagazine.getDesc())
                    .build();
            // The view's context must be an Activity, or this cast throws ClassCastException
            // before any dialog is built.
            ShareDialog shareDialog = new ShareDialog((Activity) getContext());
            if (getContext() instanceof MagazineViewerActivity) {
                MagazineViewerActivity context = (MagazineViewerActivity) getContext();
                CallbackManager callbackManager = context.getFacebookCallbackManager();
                FacebookCallback<Sharer.Result> facebookCallback = context.getFacebookCallback();
                if (callbackManager != null && facebookCallback != null) {
                    // Progress is shown only in this branch, where a callback is registered to
                    // receive the share result; other hosts open the dialog without progress or
                    // result handling.
                    mSizeDetailBox.getDesignElementCallback().showProgress();
                    shareDialog.registerCallback(callbackManager, facebookCallback);
                }
            }
            // AUTOMATIC mode lets the SDK choose between the native app and the web dialog.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        } else {
            LogUtils.e("Error: FacebookShare plugin, can't share, magazine object is NULL!");
        }

    }


    private void sharePhotoContent(@NonNull String photoURL) {
        int photoWidth, photoHeight;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        photoWidth = options.outWidth;
        photoHeight = options.outHeight;
        Bitmap bitmap = BitmapFactory.decodeFile(photoURL);
        Bitmap sharePageBitmap = Bitmap.createBitmap(bitmap, 0, 0, photoWidth, photoHeight);
        final SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(sharePageBitmap)
                .build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
    }


    /*
       Method convert String to Json
     */
    @Nullable
    private JSONObject parsePluginData(@NonNull String pluginData) {
        JSONObject json = null;
        // The input must contain "{": indexOf returns -1 otherwise, and substring(-1) throws
        // StringIndexOutOfBoundsException, which is not caught here. Any text before the first
        // brace is dropped.
        String res = pluginData.substring(pluginData.indexOf("{"));
        try {
            // Malformed JSON is logged and yields null, so callers must handle a null result.
            json = new JSONObject(res);
        } catch (JSONException e) {
            Log.i("JsonException", e.toString());
        }
        return json;
    }

}
