/*
 * Downloads the image resources of the magazines in MagazineResourceManager's waiting list through
 * Glide, one magazine at a time, starting with the head of the list. High-priority URLs are loaded
 * first. Every finished or failed load reaches updateMagazineDownloadResources through
 * requestListener, which counts it and starts the normal-priority URLs once the high-priority
 * count is met. When all resources of the current magazine are counted, it removes that magazine
 * from the list and starts the next. Progress goes out as throttled broadcasts, never below the
 * share already stored at start, and a repeating free-space check cancels everything when internal
 * space runs short.
 */
package com.jaltetix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.glide.models.GlideImage;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.manager.resourcemanager.util.MagazineResPaths;
import com.jaltetix.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MagazineResDownloadService extends Service {

    /**
     * Boolean extra set true only on the broadcast from setCancelAll, so receivers can tell a
     * cancel from a progress update.
     */
    public static final String KEY_DOWNLOAD_MAGAZINE_IS_CANCELED = "cancel";
    private static final int RES_HIGH_PRIORITY = 1;
    private static final int RES_NORM_PRIORITY = 2;
    /**
     * 400 × 1,048,576 = 419,430,400 bytes; the int product stays below Integer.MAX_VALUE before it
     * is widened to long.
     */
    private static final long AVAILABLE_STORAGE_SIZE_BORDER = 400*1048576;//400Mb
    private static final long CHECK_STORAGE_DELAYED_MILLI = 20000;
    private ArrayList<String> magazineResUrls;
    private ArrayList<String> magazineHighPriorityResUrls;
    /**
     * Never assigned in this class, so it stays 0 and downloadMagazineRes reads the head of the
     * waiting list.
     */
    private int magazineIndex = 0;
    /**
     * imageIndex and resDownloadsCount both count Glide callbacks, failures included, since the
     * last downloadMagazineRes, and are compared with magazineTotalResCount.
     */
    private int imageIndex;
    private int magazineTotalResCount;
    private int resourcePriority;
    private int highPriorityResDownloadsCount;
    private int resDownloadsCount;
    private String currentMagazineId;
    private float initialDownloadsPercent;
    /**
     * True while the next progress broadcast may go out; notifyMagazineDownloadCount closes it and
     * a delayed post reopens it.
     */
    private AtomicBoolean mGateway=new AtomicBoolean(true);
    private Handler mHandler = new Handler();

    /**
     * Reschedules itself every 20 seconds while space suffices; once space is short it cancels
     * everything and stops rescheduling.
     */
    private Runnable mCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStorageAvailableForDownload()){
                setCancelAll();
            } else {
                if (mHandler != null){
                    mHandler.postDelayed(mCheckerRunnable, CHECK_STORAGE_DELAYED_MILLI);
                }
            }
        }
    };
    /**
     * Success and failure are counted alike, so a failed image does not stop its magazine from
     * finishing; the magazine id travels as the GlideImage sub dir.
     */
    private RequestListener<? super GlideImage, GlideDrawable> requestListener = new RequestListener<GlideImage, GlideDrawable>() {

        @Override
        public boolean onException(Exception e, GlideImage model, Target<GlideDrawable> target, boolean isFirstResource) {
            String magazineID = model.getSubDir();
            updateMagazineDownloadResources(model.getImageUrl(),magazineID);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, GlideImage model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            String magazineID = model.getSubDir();
            updateMagazineDownloadResources(model.getImageUrl(),magazineID);
            return false;
        }
    };
    private RequestManager mGlideRequestManager;
    private MagazineResourceManager magazineResourceManager = MagazineResourceManager.getInstance();
    private String packageName;
    boolean success = false;
    boolean stopped = false;


    public MagazineResDownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGlideRequestManager = Glide.with(this);
        packageName = getPackageName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * With START_STICKY the system may restart the service with a null intent, so that case is
     * logged; the waiting list is kept in files, so the download goes on. A start while the first
     * waiting magazine downloads leaves it to go on; once the reader took that one off the list,
     * the new first one starts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null){
            LogUtils.e("onStartCommand intent is null");
        }
        LinkedList<MagazineMobileFull> waiting = magazineResourceManager.getWaitingList();
        if (waiting.isEmpty() || !waiting.getFirst().getMagazine().getId().equals(currentMagazineId)) {
            // Removing any pending check first keeps a single checker loop when the service is
            // started again.
            mHandler.removeCallbacks(mCheckerRunnable);
            mHandler.post(mCheckerRunnable);
            downloadMagazineRes();
        }
        return START_STICKY;
    }

    private boolean isStorageAvailableForDownload(){
        return getFilesDir().getFreeSpace() >= AVAILABLE_STORAGE_SIZE_BORDER;
    }

    /**
     * Drops every pending handler post, including the checker and the gateway reopen, and clears
     * currentMagazineId, so late callbacks can no longer finish a magazine or broadcast.
     */
    private void setCancelAll(){
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        mGlideRequestManager.onDestroy();
        currentMagazineId = null;
        Intent cancelIntent = getIntentForUpdatePercent("-1", -1);
        cancelIntent.putExtra(KEY_DOWNLOAD_MAGAZINE_IS_CANCELED, true);
        sendBroadcast(cancelIntent);
    }
    private void downloadMagazineRes() {
        LinkedList<MagazineMobileFull> magazineMobileFulls = magazineResourceManager.getWaitingList();

        if (!magazineMobileFulls.isEmpty()){
            String magazineId = magazineMobileFulls.get(magazineIndex).getMagazine().getId();
            currentMagazineId = magazineId;

            //Reset  counters each time we get new magazine to download resources.
            imageIndex = 0;
            resDownloadsCount = 0;

            // The total must be set before getMagazineDownloadsPercent runs, because that method
            // divides by it.
            MagazineResPaths magazineResPaths = new MagazineResPaths(magazineMobileFulls.get(0));
            magazineResUrls = magazineResPaths.loadMagazineResURLs();
            magazineHighPriorityResUrls = magazineResPaths.loadHighPriorityResUrls();
            magazineTotalResCount = magazineResUrls.size() + magazineHighPriorityResUrls.size();
            downloadHighPriorityRes(magazineId);

            // Floor for every percentage broadcast for this magazine; see
            // getIntentForUpdatePercent.
            initialDownloadsPercent = getMagazineDownloadsPercent(magazineMobileFulls.get(magazineIndex));
        } else {
            currentMagazineId = null;
            LogUtils.i("No pending magazines for download.");
        }
    }

    /**
     * Resets the counter that updateMagazineDownloadResources compares with this list's size to
     * switch to the normal list; null URLs are logged, not loaded.
     */
    private void downloadHighPriorityRes(String magazineId) {
        resourcePriority = RES_HIGH_PRIORITY;
        highPriorityResDownloadsCount = 0;
        for (int i=0; i< magazineHighPriorityResUrls.size(); i++)
        {
            if (magazineHighPriorityResUrls.get(i) == null){
                LogUtils.i("magazineHighPriorityResUrls.get(" + i + ") is NULL");
            } else {
                downloadImage(magazineHighPriorityResUrls.get(i),magazineId);
            }
        }
    }
    private void downloadNormPriorityRes(String magazineId) {
        // With priority switched, completions no longer raise the reset counter; with 4 high URLs
        // it stays 0, so 0 ≠ 4 and the normal list is not queued twice.
        resourcePriority = RES_NORM_PRIORITY;
        highPriorityResDownloadsCount = 0;
        for (int i=0; i<magazineResUrls.size(); i++)
        {
            if (magazineResUrls.get(i) == null){
                LogUtils.i("magazineHighPriorityResUrls.get(" + i + ") is NULL");
            } else {
                downloadImage(magazineResUrls.get(i),magazineId);
            }
        }
    }

    private void downloadImage(String resUrl, String magazineId){

        GlideImage glideImage = new GlideImage(resUrl, magazineId);


        // skipMemoryCache(true) keeps the images out of Glide's memory cache; into(-1, -1) starts
        // the load without a view.
        mGlideRequestManager.load(glideImage).listener(requestListener).skipMemoryCache(true).into(-1,-1);
    }

    private void updateMagazineDownloadResources(String url, String magazineID) {
        // Worked case: 4 high and 6 normal URLs make a total of 10. The fourth callback starts the
        // normal loads, and the tenth makes imageIndex 10 and finishes the magazine.
        imageIndex++;
        resDownloadsCount++;
        notifyMagazineDownloadCount(magazineID);

        // Only completions of the current magazine can finish it.
        if(magazineID.equals(currentMagazineId)){
            // All resources of the current magazine have been handled.
            if (imageIndex == magazineTotalResCount) {
                // Removing magazine from pending list.
                magazineResourceManager.removeWaitingMagazine();
                // The call above already broadcast, since the count was complete; with the gateway
                // reopened the final percentage goes out again before the next magazine resets the
                // counters.
                mGateway.set(true);
                notifyMagazineDownloadCount(magazineID);

                // Starting to download the next one.
                downloadMagazineRes();
                return;
            }

        }

        if (resourcePriority == RES_HIGH_PRIORITY) {
            highPriorityResDownloadsCount++;
        }

        //When all high priority resources are downloaded, we start to download norm priority resources.
        if(highPriorityResDownloadsCount == magazineHighPriorityResUrls.size()){
            // Reopened so the broadcast at the end of the high-priority phase is not throttled.
            mGateway.set(true);
            notifyMagazineDownloadCount(magazineID);
            downloadNormPriorityRes(magazineID);
        }
    }

    private void notifyMagazineDownloadCount(String magazineId) {
        // The float cast avoids integer division: 3 of 10 gives 30.0, not 0.
        float percent = (float) resDownloadsCount / magazineTotalResCount * 100;
        // A complete count passes even with the gateway closed, so the finishing percentage is not
        // throttled away.
        if((mGateway.get() || resDownloadsCount == magazineTotalResCount)
                && magazineId.equals(currentMagazineId)){

            // Throttle progress broadcasts to one per 200 ms.
            mGateway.set(false);
            if (mHandler != null){
                // Skipped once onDestroy has nulled mHandler, leaving the gateway closed.
                mHandler.postDelayed(()->{
                    mGateway.set(true);
                },200);
            }

            sendBroadcast(getIntentForUpdatePercent(magazineId,percent));
        }

    }

    private Intent getIntentForUpdatePercent(String magazineId,float percent) {
        Intent myIntent = new Intent(packageName + ".UPDATE_MAGAZINE_STATE_ACTION");
        myIntent.putExtra("MAGAZINE_ID", magazineId);
        // With initialDownloadsPercent 40, a session value of 30 is sent as 40, and 55 is sent as
        // 55.
        if(percent<=initialDownloadsPercent) {
            myIntent.putExtra("PERCENT", initialDownloadsPercent);
        } else {
            myIntent.putExtra("PERCENT", percent);
        }
        return myIntent;
    }

    /**
     * Clamped share of resources already recorded for this magazine: 30 of 120 gives 25, and 150
     * of 120 gives 100.
     */
    private float getMagazineDownloadsPercent(MagazineMobileFull magazineMobileFull) {
        String magazineId = magazineMobileFull.getMagazine().getId();
        int downloadCounts = magazineResourceManager.getMagazineDownloadedResCount(magazineId);
        float downloadsPercent = ((float) downloadCounts / magazineTotalResCount) * 100;
        if (downloadsPercent > 100) {
            downloadsPercent = 100;
        } else if (downloadsPercent < 0) {
            downloadsPercent = 0;
        }
        return downloadsPercent;
    }
    @Override
    public void onDestroy() {
        stopped = true;
        // Clearing the posts before nulling mHandler stops the checker and the gateway reopen;
        // both test mHandler for null before posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
