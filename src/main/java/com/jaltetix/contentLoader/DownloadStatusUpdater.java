/*
 * Reports a magazine's download progress as broadcast Intents carrying its id, a percent and the
 * full item count. Counters are bumped per resource, and updateAction limits broadcasts to at most
 * one per second through a delayed Handler message.
 */
package com.jaltetix.contentLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DownloadStatusUpdater implements Handler.Callback {
    private static final long KEY_DELAYED_PERCENT_UPDATE = 1_000;
    private static final int KEY_UPDATE_MSG = 5;
    private Context mContext;
    private int mFullItemsCount;
    private int mExistsResCount;
    private String mMagId;
    private String mAction;
    private Handler mHandler;
    private int mAvailableResourcesInCache;


    /**
     * The Handler binds to the constructing thread's Looper, where the delayed updates run.
     */
    DownloadStatusUpdater(Context context, String magId, int fullItemsCount) {
        this.mContext = context;
        this.mMagId = magId;
        this.mHandler = new Handler(this);
        this.mAction = mContext.getPackageName() + ".UPDATE_MAGAZINE_STATE_ACTION";
        this.mFullItemsCount = fullItemsCount;
    }

    /**
     * A downloaded item counts toward both finishing and the reported percent; an existing one
     * counts only toward finishing.
     */
    void incrementDownloadCount() {
        mExistsResCount++;
        mAvailableResourcesInCache++;
    }

    void incrementExistCount() {
        mExistsResCount++;
    }

    void updateAction() {
        // While an update is pending, further calls add nothing, so many increments within a
        // second give one broadcast with the latest counts.
        if (!mHandler.hasMessages(KEY_UPDATE_MSG)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(KEY_UPDATE_MSG), KEY_DELAYED_PERCENT_UPDATE);
        }
    }

    void setFinish() {
        sendStatusBroadcast(mMagId, 100f);
    }

    void setAvailableResourcesCountInCache(int availableResourcesInCache) {
        this.mAvailableResourcesInCache = availableResourcesInCache;
    }

    void sendStartPercent() {
        // Calls handleMessage directly, so the first percent goes out at once on the caller's
        // thread.
        handleMessage(null);
    }

    boolean isFinished() {
        return mExistsResCount == mFullItemsCount;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Float division, so 30 of 120 gives 25.0, and a full count of 0 gives NaN or Infinity
        // rather than an exception.
        float percent = ((float) mAvailableResourcesInCache / (float) mFullItemsCount) * 100;
        sendStatusBroadcast(mMagId, percent);
        return true;
    }

    private void sendStatusBroadcast(String magazineId, float percent) {
        Log.d(getClass().getName() , "sendStatusBroadcast before init ACTION :" + mAction);
        if (mAction == null){
            mAction = mContext.getPackageName() + ".UPDATE_MAGAZINE_STATE_ACTION";
        }
        Log.d(getClass().getName() , "sendStatusBroadcast after init ACTION :" + mAction);
        Intent percentIntent = new Intent(mAction);
        percentIntent.putExtra("MAGAZINE_ID" , magazineId);
        percentIntent.putExtra("PERCENT" , percent);
        percentIntent.putExtra("FULL_ITEMS_COUNT" , mFullItemsCount);
        mContext.sendBroadcast(percentIntent);
    }
}
