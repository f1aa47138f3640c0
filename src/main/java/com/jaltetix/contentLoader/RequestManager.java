/*
 * Serves image requests for content items by trying the cache first and downloading only on a
 * miss. startRequest and startPathRequest give CacheManager a BusHandler whose callback gets the
 * cached Bitmap or path in msg.obj. On null, it pauses the Downloader, runs the task's own request
 * and, once that reports back, saves the result and resumes the Downloader. getBitmap does the
 * same steps synchronously, and RequestBuilder builds a ContentItemTask and hands it to a
 * StartEventCall once.
 */
package com.jaltetix.contentLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

public final class RequestManager implements StartEventCall {

    private Context mContext;

    private CacheManager mCacheManager;
    private Downloader mDownloader;

    RequestManager(Context mContext, CacheManager mCacheManager, Downloader mDownloader) {
        this.mContext = mContext;
        this.mCacheManager = mCacheManager;
        this.mDownloader = mDownloader;

    }

    @Override
    public synchronized void startRequest(final ContentItemTask contentItemTask, boolean highPriority) {

        // Taken before the cache check so that a cache hit logs the whole time from request to
        // delivered Bitmap.
        final long startTime = System.currentTimeMillis();
        mCacheManager.checkResourceInCache(contentItemTask, new BusHandler(contentItemTask, (msg, task) -> {
            Bitmap requestedBitmap = (Bitmap) msg.obj;
            if (requestedBitmap != null) {
                logResourceLoadingDetails(contentItemTask, "The image has been loaded from the cache", startTime);
                task.sendResourceOnResult(requestedBitmap);
            } else {
                // This pause is matched by the resumeDownloader call in the download callback,
                // which runs whether or not a Bitmap arrived, so once the callback runs a failed
                // download does not leave the Downloader paused.
                mDownloader.pauseDownloader();
                // The clock restarts so the logged time covers only the download, not the cache
                // lookup.
                final long downloadStartTime = System.currentTimeMillis();
                task.callRequest((requestTask, bitmap) -> {
                    // Only a non-null Bitmap is cached and logged; a null one just resumes the
                    // Downloader.
                    if (bitmap != null) {
                        mCacheManager.saveResourceToCache(bitmap, requestTask);
                        logResourceLoadingDetails(contentItemTask, "The image has been downloaded and stored in the cache", downloadStartTime);
                    }
                    mDownloader.resumeDownloader();
                });
            }
            // This true is the SampleCallback result; BusHandler.handleMessage ignores it.
            return true;
        }));
    }

    /**
     * Elapsed time is measured when the log line is written, so it includes whatever ran since
     * startTime, such as the cache save in the download path.
     */
    private void logResourceLoadingDetails(ContentItemTask contentItemTask, String additionalInformation, long startTime) {
        Log.d(getClass().getName(), String.format("%s Magazine ID is: %s, Loading time is: %s ms Image url is: %s",
                additionalInformation,
                contentItemTask.mMagazineId, System.currentTimeMillis() - startTime, contentItemTask.mUrl));
    }


    @Override
    public synchronized Bitmap getBitmap(ContentItemTask task) {
        // Runs on the calling thread and, being synchronized, holds this manager's lock for the
        // whole cache read and download, so the start methods wait meanwhile.
        Bitmap bitmap = mCacheManager.getImgSynchronous(task);
        if (bitmap == null) {
            mDownloader.pauseDownloader();
            bitmap = task.downloadImgSynchronous();
            // Null or recycled Bitmaps are returned as they are but never cached.
            if ((bitmap != null) && !bitmap.isRecycled()) {
                mCacheManager.saveResourceToCache(bitmap, task);
            }
            mDownloader.resumeDownloader();
        }
        return bitmap;
    }

    @Override
    public synchronized void startPathRequest(ContentItemTask contentItemTask, boolean highPriority) {
        // Same cache-then-download flow as startRequest, but msg.obj holds a path String.
        mCacheManager.checkResourcePathInCache(contentItemTask, new BusHandler(contentItemTask, (msg, task) -> {
            String path = (String) msg.obj;

            if (path != null) {
                task.sendResourcePathOnResult(path);
            } else {

                mDownloader.pauseDownloader();
                contentItemTask.callRequest((itemTask, bitmap) -> {
                    // Here the Downloader is resumed before saving; the callback returns the path
                    // from saveResourceSynchronous, or null when the download gave no Bitmap.
                    mDownloader.resumeDownloader();
                    return bitmap != null ? mCacheManager.saveResourceSynchronous(bitmap, itemTask) : null;
                });
            }
            return true;
        }));
    }


    /**
     * Forwards every message to its SampleCallback together with the task it was built for, so a
     * cache answer reaches the task that asked for it.
     */
    static class BusHandler extends Handler {
        ContentItemTask mContentItemTask;
        SampleCallback mSampleCallback;

        BusHandler(ContentItemTask task, SampleCallback callback) {
            mContentItemTask = task;
            mSampleCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            mSampleCallback.handleMessage(msg, mContentItemTask);
        }

        interface SampleCallback {
            boolean handleMessage(Message msg, ContentItemTask task);
        }
    }


    /**
     * Each builder dispatches one request: start, getBitmap and getPath each set mStartEvent to
     * null after use, so a second call on the same builder dereferences null.
     */
    public static class RequestBuilder {
        static final String URL_EMPTY_ERROR = "Url is empty";
        static final int KEY_TYPE_PATH = 1;
        static final int KEY_TYPE_DRAWABLE = 2;

        private StartEventCall mStartEvent;

        private String mMagazineId;
        private String mUrl;
        private boolean isSaveInCache;
        private boolean mHighPriority;

        private Object mTransferObject;

        RequestBuilder(StartEventCall startEvent) {
            this.mStartEvent = startEvent;
        }

        /**
         * isSaveInCache is only ever set to true here, and only for a non-empty id; a null or
         * empty id leaves it as it was.
         */
        public RequestBuilder setCacheAttr(String magazineId) {
            this.mMagazineId = magazineId;

            if (!TextUtils.isEmpty(magazineId)) {
                this.isSaveInCache = true;
            }
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.mUrl = url;

            return this;
        }

        public RequestBuilder setHighPriority() {
            this.mHighPriority = true;

            return this;
        }

        public RequestBuilder setTransferObject(Object object) {
            this.mTransferObject = object;
            return this;
        }

        public void start(final ResourceCallback callback) {
            // An empty or null URL is reported through onFailure, and no task is created or
            // dispatched.
            if (TextUtils.isEmpty(mUrl)) {
                callback.onFailure(new Exception(URL_EMPTY_ERROR));
                return;
            }
            ContentItemTask contentItemTask = new ContentItemTask(mMagazineId, mUrl, isSaveInCache);
            contentItemTask.mType = KEY_TYPE_DRAWABLE;
            contentItemTask.setResourceCallback(callback);
            mStartEvent.startRequest(contentItemTask, mHighPriority);
            mStartEvent = null;
        }


        public Bitmap getBitmap() {
            // Unlike start and getPath, an empty URL here gives null with no failure report, and
            // the task's mType is never assigned.
            if (TextUtils.isEmpty(mUrl)) {
                return null;
            }
            ContentItemTask task = new ContentItemTask(mMagazineId, mUrl, isSaveInCache);
            Bitmap bitmap = mStartEvent.getBitmap(task);
            mStartEvent = null;
            return bitmap;
        }

        public void getPath(final PathCallBack callback) {
            if (TextUtils.isEmpty(mUrl)) {
                callback.onFailure(new Exception(URL_EMPTY_ERROR));
                return;
            }

            ContentItemTask contentItemTask = new ContentItemTask(mMagazineId, mUrl, isSaveInCache);
            contentItemTask.mType = KEY_TYPE_PATH;
            // Only path requests carry the transfer object into the task.
            contentItemTask.mTransferObject = mTransferObject;
            contentItemTask.setPathCallback(callback);
            mStartEvent.startPathRequest(contentItemTask, mHighPriority);
            mStartEvent = null;
        }
    }


}
