/*
 * Runs MagazineResourceManager's disk cache clearing on an AsyncTask background thread, with no
 * result and nothing done afterwards on the main thread.
 */
package com.jaltetix.asynctask;

import android.os.AsyncTask;

import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;

/**
 * Clears the magazine disk cache asynchronously
 */
public class ClearDiskCacheTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        MagazineResourceManager.getInstance().clearDiskCache();
        return null;
    }
}
