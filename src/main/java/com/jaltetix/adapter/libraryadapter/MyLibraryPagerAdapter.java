/*
 * Gives a ViewPager one library page per tab title, each backed by a fragment that gets the
 * magazine list at the same index. The tablet or phone fragment type is chosen once, at
 * construction. Each fragment is created with the selectedTab value current at that moment, so
 * setSelectedTab must run before pages are created or rebuilt. getItemPosition returning
 * POSITION_NONE makes notifyDataSetChanged rebuild every page, and each new fragment replaces the
 * one recorded in mFragments for its position. getLibraryItem then returns the newest one, or null
 * if none was made.
 */
package com.jaltetix.adapter.libraryadapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.fragment.mylibrary.MyLibraryItemFragment;
import com.jaltetix.fragment.mylibrary.MyLibraryPhoneItemFragment;
import com.jaltetix.fragment.mylibrary.MyLibraryTabItemFragment;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents magazines in to the viewpager
 */

public class MyLibraryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Sets the page count, so allTabsMagazines needs at least this many entries; otherwise
     * get(position) throws IndexOutOfBoundsException.
     */
    private String[] mTabTitles;
    private List<List<Magazine>> mAllTabsMagazines;
    private boolean isTablet;
    private int selectedTab;
    /**
     * Keyed by tab position; entries are replaced on each recreation and never removed here.
     */
    private Map<Integer, MyLibraryItemFragment> mFragments;
    @Nullable
    private MyLibraryItemFragment.OnLibraryItemActionListener mOnLibraryItemActionListener = null;

    public MyLibraryPagerAdapter(@NonNull MyLibraryItemFragment.OnLibraryItemActionListener listener, String[] tabTitles, FragmentManager
            fragmentManager, List<List<Magazine>> allTabsMagazines) {
        super(fragmentManager);
        mTabTitles = tabTitles;
        mAllTabsMagazines = allTabsMagazines;
        isTablet = DeviceMetricsUtils.isTablet();
        // Sized to the tab count, since at most one entry per tab is kept.
        mFragments = new HashMap<>(tabTitles.length);
        mOnLibraryItemActionListener = listener;
    }

    @Override
    @NonNull
    public MyLibraryItemFragment getItem(int position) {
        return getNewFragment(position);
    }

    /**
     * Helper method to get the last created fragment by tab position.
     *
     * @param position position of tab
     * @return {@link MyLibraryItemFragment} item
     */
    public MyLibraryItemFragment getLibraryItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    /**
     * Forces fragments to be recreated whenever the data set changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @NonNull
    private MyLibraryItemFragment getNewFragment(int position) {
        MyLibraryItemFragment myFragment;
        if (isTablet) {
            // Every page gets the same selectedTab argument, whatever its own position.
            myFragment = MyLibraryTabItemFragment.newInstance(selectedTab);
        } else {
            myFragment = MyLibraryPhoneItemFragment.newInstance(selectedTab);
        }
        myFragment.setLibraryDeleteItemListener(mOnLibraryItemActionListener);
        myFragment.setMagazines(mAllTabsMagazines.get(position));
        mFragments.put(position, myFragment);
        return myFragment;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
}
