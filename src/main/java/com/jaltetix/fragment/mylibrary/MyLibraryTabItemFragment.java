package com.jaltetix.fragment.mylibrary;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jaltetix.R;

/**
 * A library tab page on a tablet: the phone page's issues, as a grid of covers.
 */
public class MyLibraryTabItemFragment extends MyLibraryPhoneItemFragment {

    public static MyLibraryTabItemFragment newInstance(int selectedTab) {
        return withSelectedTab(new MyLibraryTabItemFragment(), selectedTab);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), getResources().getInteger(R.integer.magazine_grid_columns));
    }
}
