/*
 * Turns a MagazineMobileFull back into XML on a background thread and stores it under the given id
 * through MagazineResourceManager. On the main thread it then tells the viewer activity to change
 * its magazine store state. The activity is held through a WeakReference so the task does not keep
 * it alive, and if it has been collected the final step does nothing.
 */
package com.jaltetix.asynctask;

import android.os.AsyncTask;

import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.activity.ParentActivity;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.dataparser.JaltetixXmlWrapper;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;

import java.lang.ref.WeakReference;

/**
 * Store xml in cache asynchronously
 */
public class StoreXmlOnThisDeviceTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<ParentActivity> mRef;
    private MagazineMobileFull mMagazineMobileFull;
    private String mMagazineId;

    public StoreXmlOnThisDeviceTask(ParentActivity refActivity, MagazineMobileFull magazineMobileFull, String magazineId) {
        mRef = new WeakReference<>(refActivity);
        this.mMagazineMobileFull = magazineMobileFull;
        this.mMagazineId = magazineId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String magazineXmlData = JaltetixXmlWrapper.getMagazineMobileFullXmlData(mMagazineMobileFull);
        MagazineResourceManager.getInstance().addMagazineXml(mMagazineId, magazineXmlData);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The ParentActivity passed in must be a MagazineViewerActivity; any other subclass throws
        // ClassCastException here.
        MagazineViewerActivity activity = (MagazineViewerActivity) mRef.get();
        if (activity!= null){
            activity.changeMagazineStoreState();
        }
    }
}
