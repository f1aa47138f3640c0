/*
 * Process-wide entry point: initialize builds the single instance and wires a CacheManager and a
 * Downloader into a RequestManager, and the static methods forward to them. Every static method
 * except initialize reads ourInstance, so it must run after initialize or it throws
 * NullPointerException.
 */
package com.jaltetix.contentLoader;

import android.content.Context;
import android.os.Environment;

import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;

import java.io.File;

public final class ContentLoader {

    /**
     * Replaced on each initialize call.
     */
    private static ContentLoader ourInstance;

    private Context mContext;

    private Downloader mDownloader;


    CacheManager mCacheManager;
    private RequestManager mRequestManager;

    private String mCachePath;


    private ContentLoader(Context context) {

        mContext = context;

    }


    static ContentLoader getInstance() {

        return ourInstance;

    }


    public static void initialize(Context context) {

        ourInstance = new ContentLoader(context);

        ourInstance.mCacheManager = new CacheManager(ourInstance.mContext);
        ourInstance.mDownloader = new Downloader(context);

        ourInstance.mRequestManager = new RequestManager(ourInstance.mContext, ourInstance.mCacheManager, ourInstance.mDownloader);

    }


    public static void startMagazineRead(MagazineMobileFull magazineMobileFull) {

        if (magazineMobileFull != null) {

            ourInstance.mDownloader.startReadMagazine(magazineMobileFull);

        }

    }


    public static void stop() {

        ourInstance.mDownloader.interruptDownloader();

    }


    /**
     * Each call returns a new builder over the shared RequestManager.
     */
    public static RequestManager.RequestBuilder getResource() {

        return new RequestManager.RequestBuilder(ourInstance.mRequestManager);

    }


    /**
     * Works out the folder once and returns the stored value after that. External storage counts
     * when it is mounted or not removable; getExternalCacheDir can still return null, and then the
     * internal cache dir is used.
     */
    public static String getCachePath() {

        if (ourInstance.mCachePath != null) {
            return ourInstance.mCachePath;
        }

        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
        String path;
        if (externalStorageAvailable) {

            File cacheDir = ourInstance.mContext.getExternalCacheDir();

            if (cacheDir != null) {

                path = cacheDir.getPath();

            } else {
                path = ourInstance.mContext.getCacheDir().getPath();
            }

        } else {
            path = ourInstance.mContext.getCacheDir().getPath();
        }

        ourInstance.mCachePath = path;
        return ourInstance.mCachePath;

    }

}
