package com.jaltetix.contentLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class is wrapper for executing loading magazine content.
 */
class MagazineItemTask implements Handler.Callback {

    /**
     * Reports failed resources so the executor can queue them again.
     */
    interface MagazineItemTaskCallBack {
        /**
         * Network error if connection to server does not work or file was not uploaded.
         * @param oneResourceTask - ontask for loading one resource
         * @param errorMsg - error message
         */
        void error(OneResourceTask oneResourceTask, String errorMsg);
    }

    interface DownloaderCallBack{
        /**
         * Method calls when thread pool finishes downloading all resources.
         * @param downloadedTask - magazineTask that was executed
         */
        void finishDownload(MagazineItemTask downloadedTask);
    }

    //message status with content
    static final int KEY_COMPLETE_WITH_RESOURCE = 555;
    //message status with nothing
    static final int KEY_COMPLETE = 777;
    //message status with error
    static final int KEY_ERROR = 666;
    //message status with exist resourse
    static final int KEY_EXISTS = 444;

    //tasks loading the resources
    Collection<OneResourceTask> mMagazineResTasks;

    //magazine id
    private String mMagId;
    //used for interaction with thread pull executor
    private DownloaderCallBack mDownloaderCallBack;
    //used for reporting resource errors
    private MagazineItemTaskCallBack mTaskCallBack;
    //used for updating download status
    private DownloadStatusUpdater mDownloadStatusUpdater;
    //used for manipulating with data
    private MagazineMobileFull mMagazineMobileFull;
    //used for handler
    private Handler mHandler;

    MagazineItemTask(MagazineMobileFull magazineMobileFull,
                     DownloaderCallBack downloaderCallBack,
                     Context appContext) {
        mMagazineMobileFull = magazineMobileFull;
        mDownloaderCallBack = downloaderCallBack;
        mMagId = mMagazineMobileFull.getMagazine().getId();
        // Messages are handled on the looper of the constructing thread, so the task must be
        // created on a thread that has one.
        mHandler = new Handler(Looper.myLooper(), this);
        // Must run after mHandler is set, because every OneResourceTask keeps it, and before the
        // status updater, which is sized from the url count.
        initUrls();
        mDownloadStatusUpdater = new DownloadStatusUpdater(appContext, mMagId, mMagazineResTasks.size());
    }

    //creates urls of resources from magazine full mobile data
    private void initUrls() {
        List<String> resUrls = ResPathsHelper.getAllMagazineResURLs(mMagazineMobileFull);
        mMagazineResTasks = new ArrayList<>();
        for (String url : resUrls) {
            // Null urls are skipped and are not part of the total.
            if (url != null) {
                mMagazineResTasks.add(new OneResourceTask(mMagId, url, mHandler));
            }
        }
    }

    /**
     * Starts downloading resources from magazine full mobile data
     * @param taskCallBack - interface for reporting resource errors
     */
    void start(MagazineItemTaskCallBack taskCallBack) {
        int availableResourcesInCache = ContentLoader.getInstance().mCacheManager
                .getAvailableResourceCount(mMagId);
        // When everything is cached, the finish callback fires at once and mTaskCallBack is not
        // set.
        if (availableResourcesInCache == mMagazineResTasks.size()) {
            //no work to do if all resources are downloaded already
            mDownloaderCallBack.finishDownload(this);
        } else {
            mDownloadStatusUpdater.setAvailableResourcesCountInCache(availableResourcesInCache);
            mDownloadStatusUpdater.sendStartPercent();
            mTaskCallBack = taskCallBack;
        }
    }

    /**
     * Updates resources current status
     * @param taskQueue contains all resources to load
     */
    void updateTasks(TaskQueue<Runnable> taskQueue) {
        // Rebuilds this magazine's list from the pool queue and then empties that queue, so the
        // leftovers do not run for another magazine.
        mMagazineResTasks.clear();

        //_uncompleted tasks must be first in queue
        for (Runnable r : taskQueue.getUncompleteTasksQueue()){
            // Every queued Runnable is cast to CustomFutureTask; other Runnable types would throw
            // ClassCastException.
            mMagazineResTasks.add(((CustomFutureTask)r).mOneResourceTask);
        }
        taskQueue.getUncompleteTasksQueue().clear();

        //adds other resources to queue
        for (Runnable r : taskQueue){
            mMagazineResTasks.add(((CustomFutureTask)r).mOneResourceTask);
        }
        taskQueue.clear();
    }

    //gets messages contained status with resource
    @Override
    public boolean handleMessage(Message msg) {
        // Exists, complete and complete-with-resource each advance a counter. An error only hands
        // the resource to the callback, which queues it again.
        switch (msg.what) {
            case KEY_EXISTS:
                mDownloadStatusUpdater.incrementExistCount();
                break;
            case KEY_COMPLETE_WITH_RESOURCE:
                mDownloadStatusUpdater.incrementDownloadCount();
                Bitmap bitmap = (Bitmap)msg.obj;
                String hash = msg.getData().getString(OneResourceTask.KEY_HASH);
                ContentItemTask contentItemTask = new ContentItemTask(mMagId, hash, true);
                // writes loaded file if needed
                ContentLoader.getInstance().mCacheManager.handleDownloadFile(bitmap, contentItemTask);
                break;
            case KEY_COMPLETE:
                mDownloadStatusUpdater.incrementDownloadCount();
                break;
            case KEY_ERROR:
                //resource failed to load
                Bundle bundle = msg.getData();
                OneResourceTask oneResourceTask = (OneResourceTask)msg.obj;
                mTaskCallBack.error(oneResourceTask, bundle.getString(OneResourceTask.KEY_ERROR_MSG));
                break;
            default:
                break;
        }
        // Runs after every message, errors included, so a finish is checked after each one.
        mDownloadStatusUpdater.updateAction();
        if (mDownloadStatusUpdater.isFinished()) {
            mDownloadStatusUpdater.setFinish();
            mDownloaderCallBack.finishDownload(this);
        }
        // false lets the Handler's own handleMessage run too. For a plain Handler that does
        // nothing.
        return false;
    }

    /**
     * Stops downloading all resources from current magazine
     */
    void stop() {
        if (mHandler != null) {
            // The null token removes every pending message, so statuses that downloads already
            // posted are discarded.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Checks if given id is equal to magazine task.
     * @param magId - magazine id
     */
    boolean equalsWithId(String magId){
        // A null id never matches.
        return magId != null && mMagId.equals(magId);
    }
}
