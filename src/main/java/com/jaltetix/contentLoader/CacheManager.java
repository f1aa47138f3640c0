/*
 * Keeps Bitmaps on disk in one DLru cache per magazine id and offers three ways in: requests
 * queued as Messages to a single background worker thread, a lookup run on a new executor thread,
 * and synchronized methods that run on the caller's thread. Queued requests carry the task's url
 * and magazine id. The worker hashes the url with KeyGenerator to get the cache key and picks the
 * magazine's cache through getCache. For lookups, it answers through the Handler the caller passed
 * in.
 */
package com.jaltetix.contentLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class CacheManager {


    private CacheWorker mCacheWorker;


    CacheManager(Context context) {

        mCacheWorker = new CacheWorker();
        // Requests queued through the worker need its Handler, so it is made here: getLooper waits
        // until the thread has prepared its looper.
        mCacheWorker.start();
        mCacheWorker.mThreadConnector = new Handler(mCacheWorker.getLooper(), mCacheWorker);

    }


    /**
     * Runs the lookup off the caller's thread on a new single-thread executor. The Bitmap returned
     * by getResource goes to the given Handler as obj, with what left at 0.
     */
    void checkResourceInCache(ContentItemTask contentItemTask, Handler handler) {

        Executors.newSingleThreadExecutor().execute(() -> {

            Message mes = new Message();
            mes.obj = mCacheWorker.getResource(contentItemTask);
            handler.sendMessage(mes);

        });

    }

    /**
     * Queues a KEY_GET_PATH request; the worker later sends the file path to handler as obj.
     */
    void checkResourcePathInCache(ContentItemTask contentItemTask, Handler handler) {

        mCacheWorker.getResourcePath(handler, contentItemTask);

    }

    /**
     * Returns true once the save is queued, before the worker has written anything.
     */
    boolean saveResourceToCache(Bitmap res, ContentItemTask contentItemTask) {

        mCacheWorker.saveResource(res, contentItemTask);
        return true;

    }


    /**
     * Writes at once on the caller's thread and returns the file path. The key is the task's
     * mHash, which setHash assigns (getImgSynchronous does this), so a lookup and a later save
     * with the same task use the same key.
     */
    synchronized String saveResourceSynchronous(Bitmap res, ContentItemTask contentItemTask) {

        return mCacheWorker.getCache(contentItemTask.mMagazineId).putAndReturnPath(contentItemTask.mHash, res);

    }


    void handleDownloadFile(Bitmap file, ContentItemTask contentItemTask) {
        
        mCacheWorker.handleResource(file, contentItemTask);

    }


    /**
     * HandlerThread.quit stops the looper without handling what is still queued, so saves not yet
     * handled are dropped and later sends have no thread to run on.
     */
    void interrupt() {
        if (mCacheWorker != null) {
            mCacheWorker.quit();
        }
    }

    synchronized Bitmap getImgSynchronous(ContentItemTask contentItemTask) {

        // Also stores the hash on the task, so a following saveResourceSynchronous with the same
        // task writes under the key read here.
        String value = KeyGenerator.getHashForCacheManager(contentItemTask.mUrl);
        contentItemTask.setHash(value);
        return mCacheWorker.getCache(contentItemTask.mMagazineId).getBitmap(value);

    }

    /**
     * Counts one entry fewer than the magazine's cache folder lists, floored at 0. A folder with 5
     * entries gives 4; an empty or missing folder, or a null list, gives 0.
     */
    int getAvailableResourceCount(String magId) {

        int count = 0;
        File dir = mCacheWorker.getCache(magId).getCacheFolder();
        if (dir.exists()) {
            String[] files = dir.list();
            if (files != null) {
                count = files.length - 1;
            }
        }

        if (count < 0) {
            count = 0;
        }

        return count;

    }


    synchronized boolean checkExistsResource(String magId, String hash) {

        return mCacheWorker.getCache(magId).containsKey(hash);

    }


    /**
     * Handles queued requests one at a time on its own looper thread, while getCache and
     * getResource also serve direct calls from other threads.
     */
    private static class CacheWorker extends HandlerThread implements Handler.Callback {

        /**
         * Set by CacheManager's constructor after start; every queuing method below sends through
         * it.
         */
        private Handler mThreadConnector;

        /**
         * Only getCache reads or changes it, under its lock on this worker.
         */
        private volatile Map<String, DLru> mDLruMap;


        private static final int KEY_GET = 111;
        private static final int KEY_GET_PATH = 222;
        private static final int KEY_HANDLE_FILE = 333;
        private static final int KEY_SAVE = 777;

        /**
         * KEY_URI carries the raw url; the worker hashes it when handling the message.
         */
        private static final String KEY_MAGAZINE_ID = "MAG_ID";
        private static final String KEY_URI = "URI";

        private static final String KEY_THREAD_NAME = "CacheWorker";



        private CacheWorker() {
            super(KEY_THREAD_NAME);
            mDLruMap = new HashMap<>();

        }


        private Bitmap getResource(ContentItemTask contentItemTask) {

            return getCache(contentItemTask.mMagazineId).getBitmap(KeyGenerator.getHashForCacheManager(contentItemTask.mUrl));

        }


        /**
         * The reply Handler rides in obj, and the url and magazine id in the data Bundle.
         */
        private void getResourcePath(Handler handler, ContentItemTask contentItemTask) {

            Message req = new Message();
            req.what = KEY_GET_PATH;

            Bundle bundle = new Bundle();
            bundle.putString(KEY_URI, contentItemTask.mUrl);
            bundle.putString(KEY_MAGAZINE_ID, contentItemTask.mMagazineId);

            req.setData(bundle);
            req.obj = handler;

            mThreadConnector.sendMessage(req);

        }


        private void saveResource(Bitmap res, ContentItemTask contentItemTask) {

            Message req = new Message();
            req.what = KEY_SAVE;

            Bundle bundle = new Bundle();
            bundle.putString(KEY_URI, contentItemTask.mUrl);
            bundle.putString(KEY_MAGAZINE_ID, contentItemTask.mMagazineId);

            req.setData(bundle);
            req.obj = res;

            mThreadConnector.sendMessage(req);

        }


        /**
         * Puts the raw url under the literal key "hash", the key the KEY_HANDLE_FILE case reads.
         */
        private void handleResource(Bitmap file, ContentItemTask contentItemTask) {

            Message req = new Message();
            req.what = KEY_HANDLE_FILE;

            Bundle bundle = new Bundle();
            bundle.putString("hash", contentItemTask.mUrl);
            bundle.putString(KEY_MAGAZINE_ID, contentItemTask.mMagazineId);

            req.setData(bundle);
            req.obj = file;

            mThreadConnector.sendMessage(req);

        }


        /**
         * Synchronized because it is called from the worker thread, executor threads and
         * synchronous callers. This keeps each magazine id to a single DLru. A cache that does not
         * report itself valid is returned but not kept, so the next call builds it again.
         */
        synchronized private DLru getCache(String magazineId) {

            DLru cache = mDLruMap.get(magazineId);
            if (cache == null) {

                cache = new DLru(magazineId);
                if (cache.checkCacheIsValid()) {

                    mDLruMap.put(magazineId, cache);

                }

            }

            return cache;
        }


        @Override
        public boolean handleMessage(Message msg) {

            // Cases that store or reply return true; a null Bitmap or an unknown code ends at
            // false.
            switch (msg.what) {
                case KEY_GET: {

                    Bundle bundle = msg.getData();
                    String magId = bundle.getString(KEY_MAGAZINE_ID);
                    String hash = bundle.getString(KEY_URI);
                    hash = KeyGenerator.getHashForCacheManager(hash);

                    Message reply = new Message();
                    // The reply goes back with what 0, to the Handler the sender put in obj.
                    reply.obj = getCache(magId).getBitmap(hash);

                    ((Handler) msg.obj).sendMessage(reply);
                    return true;
                }

                case KEY_GET_PATH: {

                    Bundle bundle = msg.getData();
                    String magId = bundle.getString(KEY_MAGAZINE_ID);
                    String hash = bundle.getString(KEY_URI);
                    hash = KeyGenerator.getHashForCacheManager(hash);

                    Message reply = new Message();
                    reply.obj = getCache(magId).getFilePath(hash);

                    ((Handler) msg.obj).sendMessage(reply);
                    return true;
                }


                case KEY_SAVE: {

                    // A null Bitmap is skipped and reported as not handled.
                    Bitmap file = (Bitmap) msg.obj;
                    if (file != null) {
                        Bundle bundle = msg.getData();
                        String magId = bundle.getString(KEY_MAGAZINE_ID);
                        String hash = bundle.getString(KEY_URI);
                        hash = KeyGenerator.getHashForCacheManager(hash);

                        getCache(magId).put(hash, file);
                        return true;
                    }

                    break;
                }


                case KEY_HANDLE_FILE: {

                    Bitmap file = (Bitmap) msg.obj;
                    if (file != null) {
                        Bundle bundle = msg.getData();
                        String magId = bundle.getString(KEY_MAGAZINE_ID);
                        // Used as the key exactly as sent, with no hashing in this case.
                        String hash = bundle.getString("hash");

                        getCache(magId).put(hash, file);
                        return true;
                    }

                    break;
                }


                default:
                    // do nothing
            }
            return false;
        }

    }

}
