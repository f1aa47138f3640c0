package com.jaltetix.contentLoader;

/**
 * The result of a path request: the absolute path of the cached image file and the object given
 * to setTransferObject.
 */
public interface PathCallBack {

    void onResult(String path, Object transferObject);

    void onFailure(Exception e);
}
