package com.jaltetix.interfaces;

/**
 * What a reader page asks of the reader.
 */
public interface PageFragmentCallBack {

    void changeTabPageIndicatorVisibility();

    void hideTabPageIndicatorVisibility();

    void closeCircleMenu();

    void jumpToPage(int jumpedPageNumber);
}
