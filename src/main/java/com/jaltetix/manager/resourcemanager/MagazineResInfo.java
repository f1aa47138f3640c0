package com.jaltetix.manager.resourcemanager;

import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the issues the account bought, the sets it subscribes to, and the issues stored on
 * this device. The sets are live: what callers add is kept, the account's ids in the preferences
 * (a logout clears them), the stored issues by MagazineResourceManager.
 */
public class MagazineResInfo {

    private static MagazineResInfo ourInstance;

    private final Set<String> mBoughtIds = new StoredIds("BOUGHT_IDS");
    private final Set<String> mSubscriptionIds = new StoredIds("SUBSCRIPTION_IDS");
    private final Set<String> mOnThisDeviceIds;

    private MagazineResInfo() {
        mOnThisDeviceIds = Collections.synchronizedSet(new HashSet<>(
                MagazineResourceManager.getInstance().getOnThisDeviceMagazineIds()));
    }

    public static synchronized MagazineResInfo getInstance() {
        if (ourInstance == null) {
            ourInstance = new MagazineResInfo();
        }
        return ourInstance;
    }

    public Set<String> getBoughtIds() {
        return mBoughtIds;
    }

    public Set<String> getSubscriptionIds() {
        return mSubscriptionIds;
    }

    public Set<String> getOnThisDeviceIds() {
        return mOnThisDeviceIds;
    }

    /** Logout: forgets the account's bought issues and subscriptions; stored issues stay. */
    public void clearIds() {
        mBoughtIds.clear();
        mSubscriptionIds.clear();
    }

    /** A set kept in the preferences under one key; each add and clear is written through. */
    private static class StoredIds extends HashSet<String> {
        private final String mKey;

        StoredIds(String key) {
            mKey = key;
            for (String id : SharedPreferenceUtils.loadStringSet(key)) {
                super.add(id);
            }
        }

        @Override
        public synchronized boolean add(String id) {
            boolean changed = super.add(id);
            store();
            return changed;
        }

        @Override
        public synchronized void clear() {
            super.clear();
            store();
        }

        private void store() {
            SharedPreferenceUtils.storeStringSet(mKey, this);
        }
    }
}
