package com.jaltetix.interfaces;

/**
 * A host that can show My Library.
 */
public interface IShowLibrary {

    void navigateToLibrary();
}
