package com.jaltetix.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.dataparser.JaltetixXmlWrapper;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.service.MagazineResDownloadService;

/**
 * Puts an issue on the waiting list of MagazineResDownloadService and starts the service, which
 * fetches every image of the issue into its disk cache for reading offline. With storeXml the
 * issue itself is stored on this device as well.
 */
public class StoreResOnThisDeviceTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private MagazineMobileFull mMagazineMobileFull;
    private boolean mStoreXml;

    public StoreResOnThisDeviceTask(Context context, MagazineMobileFull magazineMobileFull, boolean storeXml) {
        mContext = context.getApplicationContext();
        mMagazineMobileFull = magazineMobileFull;
        mStoreXml = storeXml;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MagazineResourceManager manager = MagazineResourceManager.getInstance();
        if (mStoreXml) {
            manager.addMagazineXml(mMagazineMobileFull.getMagazine().getId(),
                    JaltetixXmlWrapper.getMagazineMobileFullXmlData(mMagazineMobileFull));
        }
        manager.addWaitingMagazine(mMagazineMobileFull);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mContext.startService(new Intent(mContext, MagazineResDownloadService.class));
    }
}
