package com.jaltetix.fragment.mylibrary;

/**
 * EventBus event: the outcome of a protected issue's password check for a page that no longer
 * holds its listener (the password page was rebuilt by the system). Status 1 opens the issue the
 * library page asked for.
 */
public class UnlockMagazineEvent {

    public final int status;

    public UnlockMagazineEvent(int status) {
        this.status = status;
    }
}
