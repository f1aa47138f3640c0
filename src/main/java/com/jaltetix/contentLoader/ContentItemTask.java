/*
 * Carries one url and magazine id through a load and delivers the outcome. callRequest records the
 * caller-side callback and starts the work through startCall, with a Handler bound to the calling
 * thread and a Thread that runs this task. Results come back as Messages to handleMessage, which,
 * according to mType, finishes either as a Bitmap or as a saved file path. After finishing, clear
 * drops the resource callbacks, pending Handler work and the thread.
 */
package com.jaltetix.contentLoader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ContentItemTask extends OneResourceTask implements Handler.Callback {

    private Handler mHandler;
    private CallBackFromTaskItem mCallBackFromTaskItem;
    private PathCallBackFromTaskItem mPathCallBackFromTaskItem;
    private PathCallBack mPathCallBack;
    private ResourceCallback mResourceCallback;

    private boolean isSaveInCache;

    private Thread mThread;
    Object mTransferObject;

    int mType;

    String mMagazineId;
    String mUrl;

    ContentItemTask(String magazineId, String url, boolean isSaveInCache) {
        super(url);

        this.mMagazineId = magazineId;
        this.mUrl = url;
        this.isSaveInCache = isSaveInCache;

        // Runs this task itself as the thread's Runnable.
        mThread = new Thread(this);

    }

    void callRequest(CallBackFromTaskItem callBackFromTaskItem) {

        mCallBackFromTaskItem = callBackFromTaskItem;
        call();

    }

    void callRequest(PathCallBackFromTaskItem callBackFromTaskItem) {

        mPathCallBackFromTaskItem = callBackFromTaskItem;
        call();

    }

    private void call() {

        // new Handler(this) binds to the calling thread's Looper, so callRequest must run on a
        // thread that has one; replies are handled there.
        mHandler = new Handler(this);
        super.startCall(mHandler, mThread);

    }


    void setHash(String value) {

        this.mHash = value;

    }


    @Override
    public boolean handleMessage(Message msg) {

        // Any mType other than these two leaves the message unhandled.
        switch (mType) {
            case RequestManager.RequestBuilder.KEY_TYPE_PATH:
                typePathFinalize(msg);
                break;
            case RequestManager.RequestBuilder.KEY_TYPE_DRAWABLE:
                typeDrawableFinalize(msg);
                break;
        }

        return false;
    }


    /**
     * Tells the ResourceCallback, if one is set, then posts the hand-back to the caller so it runs
     * after this message is done. value is null for every outcome except
     * KEY_COMPLETE_WITH_RESOURCE.
     */
    private void typeDrawableFinalize(Message msg) {

        final Bitmap value;
        switch (msg.what) {

            // KEY_COMPLETE_WITH_RESOURCE carries the Bitmap in obj. KEY_ERROR and KEY_COMPLETE are both
            // treated as failure.
            case MagazineItemTask.KEY_COMPLETE_WITH_RESOURCE: {
                value = (Bitmap) msg.obj;
                if (mResourceCallback != null) {
                    mResourceCallback.onResult(value);
                }
                break;
            }
            case MagazineItemTask.KEY_ERROR:
            case MagazineItemTask.KEY_COMPLETE: {
                if (mResourceCallback != null) {
                    mResourceCallback.onFailure(new Exception("Error: Some msg"));
                }
                value = null;
                break;
            }

            default:
                value = null;
        }

        // clear runs inside the posted Runnable, after finishResourceDownload, because it removes
        // this Handler's pending work and nulls mCallBackFromTaskItem.
        mHandler.post(() -> {

            mCallBackFromTaskItem.finishResourceDownload(this, value);
            clear();

        });

    }


    /**
     * Unlike the drawable path, this finishes synchronously and calls clear at once.
     */
    private void typePathFinalize(Message msg) {

        switch (msg.what) {
            case MagazineItemTask.KEY_COMPLETE_WITH_RESOURCE: {
                Bitmap value = (Bitmap) msg.obj;
                if (mPathCallBack != null) {
                    // The save happens only when a PathCallBack is set; the returned path is
                    // handed to it together with mTransferObject.
                    String result = mPathCallBackFromTaskItem.saveAndReturnPath(this, value);
                    mPathCallBack.onResult(result, mTransferObject);
                }
                break;
            }

            case MagazineItemTask.KEY_ERROR: {
                // Failure still calls saveAndReturnPath, with a null task and a null value.
                mPathCallBackFromTaskItem.saveAndReturnPath(null, null);
                if (mPathCallBack != null) {
                    mPathCallBack.onFailure(new Exception("Error: Some msg"));
                }
                break;
            }
            case MagazineItemTask.KEY_COMPLETE: {
                mPathCallBackFromTaskItem.saveAndReturnPath(null, null);
                if (mPathCallBack != null) {
                    mPathCallBack.onFailure(new Exception("Error: Some msg"));
                }
                break;
            }

        }

        clear();

    }


    /**
     * Each step checks for null, so a second call does nothing. removeCallbacksAndMessages(null)
     * drops every message and Runnable still queued on the Handler.
     */
    private void clear() {

        mResourceCallback = null;
        mCallBackFromTaskItem = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

    }

    /**
     * clear runs only when a callback was there to receive the value.
     */
    void sendResourceOnResult(final Bitmap value) {
        if (mResourceCallback != null) {
            mResourceCallback.onResult(value);
            clear();
        }
    }

    void sendResourcePathOnResult(final String value) {

        if (mPathCallBack != null) {
            mPathCallBack.onResult(value, mTransferObject);
            clear();
        }

    }


    void setResourceCallback(ResourceCallback resourceCallback) {

        mResourceCallback = resourceCallback;

    }


    void setPathCallback(PathCallBack callback) {

        mPathCallBack = callback;

    }

    public void setMagazineId(String mMagazineId) {
        this.mMagazineId = mMagazineId;
    }


    interface CallBackFromTaskItem {

        void finishResourceDownload(ContentItemTask contentItemTask, Bitmap value);

    }

    interface PathCallBackFromTaskItem {

        String saveAndReturnPath(ContentItemTask contentItemTask, Bitmap value);

    }

}
