/*
 * Builds a library tab's magazine list off the main thread. It reads the ids of magazines stored
 * on the device, parses each stored XML, flags the result as stored and records its download
 * progress. Tab 0 merges these device copies into the full list passed in, or into a list of
 * offline magazines if none was passed; other tabs get only the device list. onPostExecute hands
 * the result and the id set to the listener method for the tab, so addLibraryLoadListener must be
 * called before the task finishes or the result is dropped.
 */
package com.jaltetix.asynctask;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.dataparser.JaltetixXmlWrapper;
import com.jaltetix.interfaces.LibraryLoadListener;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.manager.resourcemanager.util.MagazineResPaths;
import com.jaltetix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class is load all magazines into magazine library asynchronously
 */
public class LoadMyLibraryMagazinesTask extends AsyncTask<Void, Void, List<Magazine>> {

    private List<Magazine> mAllMagazines;
    private LibraryLoadListener libraryLoadListener;
    private List<Magazine> mOnThisDeviceMagazines = new ArrayList<>();
    private Set<String> mOnThisDeviceIds;
    private int mSelectedTab;
    private MagazineResourceManager magazineResourceManager = MagazineResourceManager.getInstance();

    /**
     * Only tab 0 keeps the passed list; for other tabs it is ignored and mAllMagazines starts as
     * null.
     */
    public LoadMyLibraryMagazinesTask(List<Magazine> allMagazines, int selectedTab) {
        mSelectedTab = selectedTab;
        if (mSelectedTab == 0) {
            this.mAllMagazines = allMagazines;
        }
    }

    @Override
    protected List<Magazine> doInBackground(Void... params) {
        mOnThisDeviceIds = magazineResourceManager.getOnThisDeviceMagazineIds();

        // A null or empty id set skips parsing, leaving the device list empty.
        if (mOnThisDeviceIds != null && mOnThisDeviceIds.size() > 0) {
            List<String> onThisDeviceMagazineXmls = magazineResourceManager.getOnThisDeviceMagazineXmls(mOnThisDeviceIds);
            //Skip magazines which doesn't have xml
            for (String xml : onThisDeviceMagazineXmls) {
                // Empty XML strings, and XML whose parse gives no magazine, add nothing to the
                // list.
                if (!TextUtils.isEmpty(xml)) {
                    MagazineMobileFull magazineMobileFull = JaltetixXmlWrapper.getMagazineMobileFull(xml);
                    if (magazineMobileFull != null && magazineMobileFull.getMagazine() != null) {
                        // The stored flag is set on the device copy so that it carries the flag
                        // when the merge puts it in the full list.
                        magazineMobileFull.getMagazine().setStoredMagazineState(true);
                        mOnThisDeviceMagazines.add(loadMagazineWithResDownloadCount(magazineMobileFull));
                    }
                }
            }
        }

        // Null here when the tab is not 0 or the caller passed null.
        if (mAllMagazines == null) {
            //Get off-line magazines which is downloaded onThisDevice
            mAllMagazines = getOfflineMagazinesOnThisDevice();
        }

        switch (mSelectedTab) {
            case 0:
                // Without device ids there is nothing to merge, and the list is returned as it
                // stands.
                if (mOnThisDeviceIds != null && mOnThisDeviceIds.size() > 0) {
                    mAllMagazines = getAllMergedMagazines();
                }
                return mAllMagazines;
            case 1:
                return mOnThisDeviceMagazines;
        }

        // Any tab value other than 0 or 1 also receives the device list.
        return mOnThisDeviceMagazines;
    }

    @Nullable
    private List<Magazine> getOfflineMagazinesOnThisDevice() {
        List<Magazine> magazines;
        List<String> xmls;
        // Reads the ids again and parses fresh Magazine objects, which get neither the stored flag
        // nor download counts.
        Set<String> onThisDeviceIds = magazineResourceManager.getOnThisDeviceMagazineIds();

        if (onThisDeviceIds != null && onThisDeviceIds.size() > 0) {
            xmls = magazineResourceManager.getOnThisDeviceMagazineXmls(onThisDeviceIds);
            magazines = new ArrayList<>();
            for (int i = 0; i < xmls.size(); i++) {
                String xml = xmls.get(i);
                if (!xmls.get(i).equals("")) {
                    MagazineMobileFull magazineMobileFull = JaltetixXmlWrapper.getMagazineMobileFull(xml);
                    if (magazineMobileFull != null && magazineMobileFull.getMagazine() != null) {
                        magazines.add(magazineMobileFull.getMagazine());
                    }
                }
            }
        } else {
            // An immutable empty list, so nothing can be added to it later.
            magazines = Collections.emptyList();
            LogUtils.i("Magazines are empty or doesn't exist on this device!.");
        }
        return magazines;
    }

    @Override
    protected void onPostExecute(List<Magazine> magazines) {
        // With no listener attached, the loaded list is discarded.
        if (libraryLoadListener == null) {
            return;
        }
        switch (mSelectedTab) {
            case 0:
                libraryLoadListener.updateMagazines(magazines, mOnThisDeviceIds);
                break;
            case 1:
                libraryLoadListener.updateOnThisDeviceMagazines(magazines, mOnThisDeviceIds);
        }
    }

    public LoadMyLibraryMagazinesTask addLibraryLoadListener(LibraryLoadListener libraryLoadListener) {
        this.libraryLoadListener = libraryLoadListener;
        return this;
    }

    /**
     * Each device magazine replaces, in place, any entry with the same id; counter counts the
     * entries that did not match. If it equals the size, nothing matched, so the magazine is
     * marked removable and appended. Example: all = [A, B], device = [B', C]. B' replaces B
     * (counter 1 of 2), while C matches nothing (counter 2 of 2) and is appended, giving [A, B',
     * C]. Later device entries are also compared with entries appended earlier. The list is
     * changed in place, so for tab 0 this is the caller's own list.
     */
    private List<Magazine> getAllMergedMagazines() {
        if (mAllMagazines.size() > 0) {
            for (int i = 0; i < mOnThisDeviceMagazines.size(); i++) {
                int counter = 0;
                for (int j = 0; j < mAllMagazines.size(); j++) {
                    if (mOnThisDeviceMagazines.get(i).getId().equals(mAllMagazines.get(j).getId())) {
                        mAllMagazines.set(j, mOnThisDeviceMagazines.get(i));
                    } else {
                        counter++;
                    }
                }
                if (counter != 0 && counter == mAllMagazines.size()) {
                    mOnThisDeviceMagazines.get(i).setRemovable(true);
                    mAllMagazines.add(mOnThisDeviceMagazines.get(i));
                }
            }
        } else {
            // With an empty full list, every device magazine counts as unmatched and becomes
            // removable.
            for (int i = 0; i < mOnThisDeviceMagazines.size(); i++) {
                mOnThisDeviceMagazines.get(i).setRemovable(true);
            }
            mAllMagazines.addAll(mOnThisDeviceMagazines);
        }

        return mAllMagazines;
    }

    private Magazine loadMagazineWithResDownloadCount(MagazineMobileFull magazineMobileFull) {
        Magazine magazine = magazineMobileFull.getMagazine();
        String magazineId = magazineMobileFull.getMagazine().getId();
        // The downloaded count comes from the resource manager for this id, and the total comes
        // from the resource paths of the parsed magazine.
        int downloadedImageCount = magazineResourceManager.getMagazineDownloadedResCount(magazineId);
        MagazineResPaths magazineResPaths = new MagazineResPaths(magazineMobileFull);
        int magazineTotalCount = magazineResPaths.getMagazineResTotalCount();
        magazine.setDownloadsResCount(downloadedImageCount);
        magazine.setTotalResCount(magazineTotalCount);
        // The float cast avoids integer division; for example, 30 of 120 gives 0.25 × 100 = 25.0.
        // A total of 0 gives NaN or Infinity under float rules.
        magazine.setDownloadsPercent((downloadedImageCount / (float) magazineTotalCount) * 100);
        return magazine;
    }
}
