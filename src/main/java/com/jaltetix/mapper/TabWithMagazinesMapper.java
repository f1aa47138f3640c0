/*
 * Turns explore data into named tabs of magazines. Each entry's key is looked up as a string
 * resource to get the tab title, and its magazines go through MagazineMapper.
 */
package com.jaltetix.mapper;

import android.content.Context;

import com.jaltetix.data.magazinedata.ipadtabs.TabWithMagazines;
import com.jaltetix.models.jcsip.explore.ExploreData;

import java.util.ArrayList;
import java.util.List;

public class TabWithMagazinesMapper {
    private TabWithMagazinesMapper() {
    }

    public static List<TabWithMagazines> fromExploreData(List<ExploreData> data, Context context) {
        List<TabWithMagazines> tabs = new ArrayList<>();
        for (ExploreData exploreData : data) {
            tabs.add(fromExploreData(exploreData, context));
        }
        return tabs;
    }

    public static TabWithMagazines fromExploreData(ExploreData exploreData, Context context) {
        // The key must match a string resource name in the app package; for the key "popular", the
        // title comes from R.string.popular.
        int nameResourceID = context.getResources().getIdentifier(exploreData.key, "string", context.getPackageName());
        return new TabWithMagazines(
                context.getString(nameResourceID),
                MagazineMapper.fromMagazineJCSIP(exploreData.magazines));
    }
}
