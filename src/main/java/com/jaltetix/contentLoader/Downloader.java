/*
 * Runs magazine downloads on a background HandlerThread. Each read request is posted to the
 * thread, which keeps a list of MagazineItemTasks with the one to download at its head and hands
 * that head to a PoolExecutor. When a task reports it has finished, the next one in the list
 * starts, or the pool's state is cleared when none are left. Network changes from RxBus, pause and
 * resume calls and shutdown are forwarded to the pool.
 */
package com.jaltetix.contentLoader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.misc.ApplicationContext;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;

import java.util.LinkedList;

final class Downloader extends HandlerThread implements Handler.Callback {

    @ApplicationContext
    private Context mContext;
    private static final String KEY_THREAD_NAME = "downloader";
    private static final int KEY_PRIORITY = Process.THREAD_PRIORITY_BACKGROUND;
    private static final int KEY_READ = 777;
    private static final int KEY_PAUSE = -1;
    private static final int KEY_RESUME = 1;

    /**
     * Ordered by priority: the first item is the one the pool is reading, and new or re-requested
     * magazines go to the front.
     */
    private LinkedList<MagazineItemTask> mMagazineItemTasks;
    /**
     * Volatile because it is set on this thread in onLooperPrepared and read by callers of
     * startReadMagazine on other threads.
     */
    private volatile Handler mHandler;
    /**
     * Net count of pauses and resumes; 0 means running.
     */
    private int state;

    private PoolExecutor mPoolExecutor;
    private Object mWaitingObj;

    private MagazineItemTask.DownloaderCallBack mDownloaderCallBack = new MagazineItemTask.DownloaderCallBack() {
        @Override
        public void finishDownload(MagazineItemTask magazineItemTask) {

            // Starts the new head of the list, the most recent request still waiting.
            mMagazineItemTasks.remove(magazineItemTask);
            if (!mMagazineItemTasks.isEmpty()) {

                mPoolExecutor.startReadMagazine(mMagazineItemTasks.getFirst());

            } else {

                mPoolExecutor.clearCurrentState();

            }

        }
    };


    Downloader(Context context) {

        super(KEY_THREAD_NAME, KEY_PRIORITY);

        state = 0;

        mMagazineItemTasks = new LinkedList<>();
        this.mContext = context;

        setNetworkStateHandler();

        mPoolExecutor = new PoolExecutor(new TaskQueue<>());

    }


    void startReadMagazine(MagazineMobileFull magazineMobileFull) {

        // Before the thread starts there is no Handler, so the magazine waits in mWaitingObj until
        // onLooperPrepared sends it. A later request that comes before then is sent through a
        // Handler of its own, as getLooper waits until the looper exists.
        if (!isAlive()) {

            mWaitingObj = magazineMobileFull;
            start();

        } else {

            Handler handler = mHandler != null ? mHandler : new Handler(getLooper(), this);
            handler.obtainMessage(KEY_READ, magazineMobileFull).sendToTarget();

        }

    }


    @Override
    protected void onLooperPrepared() {

        mHandler = new Handler(getLooper(), this);

        if (mWaitingObj != null) {

            // At the front, ahead of any later request already sent.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(KEY_READ, mWaitingObj));
            mWaitingObj = null;

        }

    }


    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case KEY_READ: {

                MagazineMobileFull magazineMobileFull = (MagazineMobileFull) msg.obj;
                startMagazineRead(magazineMobileFull);

                break;
            }

            default:
                // do nothing
        }

        return false;
    }


    void resumeDownloader() {

        downloadStateUpdater(KEY_RESUME);

    }


    private synchronized void downloadStateUpdater(int point) {

        state = state + point;
        // The pool runs only when pauses and resumes balance. Two pauses leave state at -2; one
        // resume brings it to -1 and keeps it paused; a second reaches 0 and resumes.
        if (state == 0) {

            mPoolExecutor.resume();

        } else {

            mPoolExecutor.pause();

        }

    }


    void pauseDownloader() {

        downloadStateUpdater(KEY_PAUSE);

    }


    private void startMagazineRead(MagazineMobileFull newMagazineMobileFull) {

        boolean isExistInCurrentList = false;

        if (newMagazineMobileFull != null) {

            // ContentLoader.stop() shut the pool down when the app's screen closed: a read after the
            // app is opened again in the same process starts afresh.
            if (mPoolExecutor.isShutdown()) {
                mMagazineItemTasks.clear();
                mPoolExecutor = new PoolExecutor(new TaskQueue<>());
            }

            String magId = newMagazineMobileFull.getMagazine().getId();


            // Looks for a task for the same magazine. At the head it is already being read, so
            // nothing restarts; anywhere else it moves to the front.
            for (MagazineItemTask magItem : mMagazineItemTasks) {

                if (!magItem.equalsWithId(magId)) continue;

                if (mMagazineItemTasks.indexOf(magItem) == 0) {

                    return;

                } else {

                    mMagazineItemTasks.remove(magItem);


                    mMagazineItemTasks.addFirst(magItem);
                    isExistInCurrentList = true;
                    // The loop breaks right after the list changes, so the for-each iterator is
                    // never advanced over a changed LinkedList, which would throw
                    // ConcurrentModificationException.
                    break;

                }

            }


            if (!isExistInCurrentList) {

                initNewMagazineRead(newMagazineMobileFull);

            }

            if (!mMagazineItemTasks.isEmpty()) {

                // Hands the head, new or moved, to the pool.
                mPoolExecutor.startReadMagazine(mMagazineItemTasks.getFirst());

            }

        }

    }


    private void initNewMagazineRead(MagazineMobileFull magazineMobileFull) {

        MagazineItemTask magazineItemTask = new MagazineItemTask(magazineMobileFull, mDownloaderCallBack, mContext);

        mMagazineItemTasks.addFirst(magazineItemTask);

    }


    private void setNetworkStateHandler() {

        // The listener reaches the pool through the field, so it follows a pool replaced after
        // shutdown.
        RxBus.getDefault().register(RxEventsBox.NetworkStateEvent.class, (status) -> {
            if (mPoolExecutor != null) {
                mPoolExecutor.networkStateChanged(status.isAvailable());
            }
        });

    }


    void interruptDownloader() {

        mPoolExecutor.shutdown();

    }


}
