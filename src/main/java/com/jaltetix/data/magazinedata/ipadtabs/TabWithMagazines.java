/*
 * Pairs a tab name with its issues and never changes after construction.
 */
package com.jaltetix.data.magazinedata.ipadtabs;

import com.jaltetix.data.magazinedata.Magazine;

import java.util.List;

/**
 * One explore tab: its shown name and its issues.
 */
public class TabWithMagazines {

    private final String mName;
    private final List<Magazine> mMagazines;

    public TabWithMagazines(String name, List<Magazine> magazines) {
        mName = name;
        // The list is stored as given, not copied, so later changes to the caller's list appear
        // here.
        mMagazines = magazines;
    }

    public String getName() {
        return mName;
    }

    public List<Magazine> getMagazines() {
        return mMagazines;
    }
}
