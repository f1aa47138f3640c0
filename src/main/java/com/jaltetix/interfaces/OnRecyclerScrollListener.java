package com.jaltetix.interfaces;

/**
 * A list scrolled to its end: load the next page.
 */
public interface OnRecyclerScrollListener {

    void onScrolled();
}
