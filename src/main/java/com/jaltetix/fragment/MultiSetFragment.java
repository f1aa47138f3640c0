package com.jaltetix.fragment;

import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineSets;

import java.util.ArrayList;
import java.util.List;

/**
 * The issues of a multi-set custom app: a tab for each of the app's sets, the chosen set's issues
 * in the cover grid.
 */
public class MultiSetFragment extends IssuesFragment {

    public static MultiSetFragment newFragment() {
        return new MultiSetFragment();
    }

    @Override
    protected ResponseMagazineSets.MagazineSet getSelectedSet() {
        return mSets.isEmpty() ? null : mSets.get(getSelectedTab());
    }

    @Override
    protected void onSetsLoaded() {
        List<String> names = new ArrayList<>();
        for (ResponseMagazineSets.MagazineSet set : mSets) {
            names.add(set.name);
        }
        setTabs(names);
    }
}
