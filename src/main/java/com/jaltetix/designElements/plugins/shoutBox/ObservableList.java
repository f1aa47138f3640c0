package com.jaltetix.designElements.plugins.shoutBox;

import java.util.List;

/**
 * A list that tells one listener about a new message or a cancelled one. A message that arrives
 * while no listener is set is held as the pending message until it is marked resolved.
 */
public interface ObservableList<E> extends List<E> {

    ObservableArrayList.DataChangedListener<E> getDataChangedListener();

    void setDataChangedListener(ObservableArrayList.DataChangedListener<E> callBack);

    void notifyOnNewMsg(E msg);

    void onCancel();

    boolean isExistErrorExecute();

    E getErrorMsgForExecute();

    void markErrorMsgToResolve();
}
