/*
 * Runs OneResourceTask downloads for one magazine at a time on a fixed pool fed by a shared
 * TaskQueue. startReadMagazine moves the previous magazine's unfinished work back into that
 * magazine via updateTasks, stops it, then starts the new one and submits each resource wrapped in
 * a CustomFutureTask. Pausing works at two levels under mPauseLock: beforeExecute holds tasks
 * about to run while isPaused, and tasks in mRunningTasksList are told to pause at their next
 * chunk. Network loss pauses and reconnection resumes, and resources that fail come back through
 * mMagazineItemTaskCallBack into the queue's uncomplete list.
 */
package com.jaltetix.contentLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class PoolExecutor extends ThreadPoolExecutor {

    /**
     * Core and maximum size are both 4 with zero keep-alive, so the pool holds exactly four
     * threads once they are created.
     */
    private static final int THREAD_POOL_SIZE = 4;
    private volatile MagazineItemTask mCurrentMagazineItemTask;
    private ReentrantLock mPauseLock = new ReentrantLock();
    private Condition mMutex = mPauseLock.newCondition();
    private boolean isPaused;
    private List<CustomFutureTask> mRunningTasksList = Collections.synchronizedList(new ArrayList<CustomFutureTask>());
    /**
     * Gate for resume(): while false, resume() does nothing, so downloads cannot be resumed while
     * the network is down.
     */
    private boolean mNetworkAvailable = true;
    private TaskQueue<Runnable> mTaskQueue;

    PoolExecutor(TaskQueue<Runnable> taskQueue){
        super(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 0L,
                TimeUnit.MILLISECONDS,
                taskQueue,
                new DownloadThreadsFactory());
        mTaskQueue = taskQueue;
    }

    void startReadMagazine(MagazineItemTask magazineItemTask) {
        // Runs before the new task is assigned, so the old magazine's queued tasks are drained out
        // of mTaskQueue before new ones are submitted.
        resetCurrentState();
        mCurrentMagazineItemTask = magazineItemTask;
        mCurrentMagazineItemTask.start(mMagazineItemTaskCallBack);
        // A magazine found complete in the cache has already finished (and another may have
        // started): its tasks are not run.
        if (mCurrentMagazineItemTask == magazineItemTask) {
            executeTasks(magazineItemTask.mMagazineResTasks);
        }
    }

    private void executeTasks(Collection<OneResourceTask> oneResourceTasks){
        for (OneResourceTask oneResourceTask : oneResourceTasks){
            try {
                execute(new CustomFutureTask<Void>(oneResourceTask, null));
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void resetCurrentState(){
        if (mCurrentMagazineItemTask != null) {
            // updateTasks empties mTaskQueue into the old task's list, uncomplete tasks first;
            // stop() then discards its pending handler messages.
            mCurrentMagazineItemTask.updateTasks(mTaskQueue);
            mCurrentMagazineItemTask.stop();
            mCurrentMagazineItemTask = null;
        }
    }

    /**
     * Only forgets the current magazine; the queue and the running tasks are left untouched.
     */
    void clearCurrentState(){
        mCurrentMagazineItemTask = null;
    }

    void pause() {
        mPauseLock.lock();
        try {
            isPaused = true;
            mTaskQueue.pause();
            pauseCurrentRunningTasks();
        } finally {
            mPauseLock.unlock();
        }
    }

    void resume() {
        mPauseLock.lock();
        try {
            // Resuming requires both a prior pause and an available network; otherwise the call is
            // ignored.
            if (mNetworkAvailable && isPaused) {
                isPaused = false;
                mTaskQueue.resume();
                mMutex.signalAll();
                resumeCurrentRunningTasks();
            }
        } finally {
            mPauseLock.unlock();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Registered before waiting, so a task that is blocked here also receives pause and resume
        // calls. Added under the lock that pause and resume hold while they go through the list.
        mPauseLock.lock();
        mRunningTasksList.add((CustomFutureTask)r);
        try {
            while(isPaused) mMutex.await();
        } catch(InterruptedException e) {
            // Restores the thread's interrupt status, and the task then runs without waiting for
            // resume.
            t.interrupt();
        } finally {
            mPauseLock.unlock();
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        mPauseLock.lock();
        // Removed under the same lock pause and resume hold while they iterate the list.
        mRunningTasksList.remove(r);
        mPauseLock.unlock();
    }

    private void pauseCurrentRunningTasks(){
        for (CustomFutureTask futureTask : mRunningTasksList){
            futureTask.mOneResourceTask.pause();
        }
    }

    private void resumeCurrentRunningTasks(){
        for (CustomFutureTask futureTask : mRunningTasksList){
            futureTask.mOneResourceTask.resume();
        }
    }

    void networkStateChanged(boolean isConnected){
        mNetworkAvailable = isConnected;
        // Acts only on a change: the first loss pauses everything and drops pending messages; a
        // reconnect while paused resumes and calls start() again, which recounts cached resources
        // and may finish the magazine at once.
        if (!isConnected && !isPaused) {
            pause();
            if (mCurrentMagazineItemTask != null) {
                mCurrentMagazineItemTask.stop();
            }
        } else if (isConnected && isPaused) {
            resume();
            if (mCurrentMagazineItemTask != null) {
                mCurrentMagazineItemTask.start(mMagazineItemTaskCallBack);
            }
        }
    }

    private MagazineItemTask.MagazineItemTaskCallBack mMagazineItemTaskCallBack = new MagazineItemTask.MagazineItemTaskCallBack(){
        @Override
        public void error(OneResourceTask oneResourceTask, String msg) {
            // The failed task is wrapped in a new CustomFutureTask and kept aside, so updateTasks
            // places it first when the magazine is switched out.
            mTaskQueue.addUncompleteTask(new CustomFutureTask<Void>(oneResourceTask, null));
        }
    };

}
