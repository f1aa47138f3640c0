package com.jaltetix.contentLoader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queue of download tasks that serves incomplete tasks first.
 *
 * @param <E> the type of elements held in this collection
 */
class TaskQueue<E> extends LinkedBlockingQueue<E> {

    /**
     * Only incomplete task queue.
     */
    private LinkedBlockingQueue<E> mQueue = new LinkedBlockingQueue<>();

    /**
     * While true, incomplete tasks are not served.
     */
    private boolean isPaused;

    TaskQueue() {
    }

    void pause() {
        isPaused = true;
    }

    void resume() {
        isPaused = false;
    }


    /**
     * Fetching the first element of the queue, waiting up to the specified
     * time if necessary for an element to become available.
     * <p>
     * Incomplete tasks are returned first when they exist and the queue is not paused.
     *
     * @param timeout how long to wait before giving up, in units of {@code unit}
     * @param unit    a {@code TimeUnit} determining how to interpret the timeout parameter
     * @return a new instance containing the task of the first incomplete element,
     * otherwise the head of this queue, or null if the waiting time elapses.
     * @throws InterruptedException the interrupted exception
     */
    @Override
    @SuppressWarnings("unchecked")
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        // Falls back to the main queue when paused or when no incomplete task exists. That
        // blocking wait watches only the main queue, so an incomplete task added meanwhile is not
        // seen until the next call.
        if (mQueue.isEmpty() || isPaused) {
            return super.poll(timeout, unit);
        }
        // Elements of the incomplete queue must be CustomFutureTask. The caller receives a new
        // wrapper around the same mOneResourceTask, not the queued element.
        CustomFutureTask customFutureTask = (CustomFutureTask) mQueue.poll(timeout, unit);
        return customFutureTask == null ? null : (E) new CustomFutureTask(customFutureTask.mOneResourceTask,null);
    }

    /**
     * Seizing the head of the task queue, waiting if necessary
     * until an element becomes available.
     * <p>
     * Incomplete tasks are returned first when they exist and the queue is not paused.
     *
     * @return the head of this queue
     * @throws InterruptedException the interrupted exception
     */
    @Override
    @SuppressWarnings("unchecked")
    public E take() throws InterruptedException {
        // Waits on the main queue 100 ms at a time and looks at the incomplete queue in between,
        // so a task added there meanwhile runs too.
        while (true) {
            E unComplete = isPaused ? null : mQueue.poll();
            if (unComplete != null) {
                return (E) new CustomFutureTask(((CustomFutureTask) unComplete).mOneResourceTask, null);
            }
            E e = super.poll(100, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
    }


    /**
     * Inserts the specified element into the incomplete task queue,
     * which is served before the main queue.
     *
     * @param unComplete the element to add
     */
    void addUncompleteTask(E unComplete) {
        // Goes only to the incomplete queue, so size() and the main queue's capacity do not count
        // it.
        mQueue.add(unComplete);
    }


    /**
     * Specify if both mQueue and an incomplete mQueue are empty
     *
     * @return true if main mQueue is empty and an incomplete one too.
     */
    @Override
    public boolean isEmpty() {
        // size() counts only the main queue, so both queues must be checked here.
        return size() == 0 && mQueue.size() == 0;
    }

    LinkedBlockingQueue<E> getUncompleteTasksQueue() {
        return mQueue;
    }
}
