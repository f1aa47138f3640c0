/*
 * An ArrayList that also forwards new-message and cancel notifications to at most one listener.
 * Adding items does not notify anyone; only notifyOnNewMsg and onCancel do. With no listener set,
 * notifyOnNewMsg stores the message so a caller can check for it later, read it, then clear it
 * with markErrorMsgToResolve.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import java.util.ArrayList;

public class ObservableArrayList<E> extends ArrayList<E> implements ObservableList<E> {

    private DataChangedListener<E> mDataChangedListener;
    /**
     * Holds only the latest undelivered message; a second one overwrites the first.
     */
    private E mErrorExecute;

    @Override
    public DataChangedListener<E> getDataChangedListener() {
        return mDataChangedListener;
    }

    @Override
    public void setDataChangedListener(DataChangedListener<E> callBack) {
        mDataChangedListener = callBack;
    }

    @Override
    public void notifyOnNewMsg(E msg) {
        if (mDataChangedListener == null)
            mErrorExecute = msg;
        else
            mDataChangedListener.onNewMsg(msg);
    }

    @Override
    public void onCancel() {
        // With no listener, a cancel is dropped and not stored.
        if (mDataChangedListener != null)
            mDataChangedListener.onCancel();
    }

    @Override
    public boolean isExistErrorExecute() {
        return mErrorExecute != null;
    }

    @Override
    public E getErrorMsgForExecute() {
        return mErrorExecute;
    }

    @Override
    public void markErrorMsgToResolve() {
        mErrorExecute = null;
    }

    /**
     * If you need use only onNewMsg callback
     * @param <E>
     */
    static class DataChangedListenerImpl<E> implements DataChangedListener<E>{

        @Override
        public void onNewMsg(E msg) {}

        @Override
        public void onCancel() {}
    }

    interface DataChangedListener<E> {

        void onNewMsg(E msg);

        void onCancel();
    }
}
