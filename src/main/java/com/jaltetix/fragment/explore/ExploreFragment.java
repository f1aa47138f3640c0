/*
 * Builds the explore screen's tabs from two independent requests and loads the selected tab's
 * issues for the cover grid. Categories are fetched once in onCreate; explore lists are fetched on
 * the first loadMagazines, after which reload runs loadMagazines again with the lists in place.
 * updateTabs lays out the explore lists first and then every top category of every category type,
 * and loadMagazines maps the selected tab index back through that same order. Explore lists are
 * served from memory, while a category is paged from the web service.
 */
package com.jaltetix.fragment.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jaltetix.R;
import com.jaltetix.data.category.TopCategory;
import com.jaltetix.data.category.TypesWithCategory;
import com.jaltetix.data.magazinedata.ipadtabs.TabWithMagazines;
import com.jaltetix.fragment.featured.FeaturedCoverFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseCategories;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseExplore;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.mapper.TabWithMagazinesMapper;
import com.jaltetix.mapper.TypesWithCategoryMapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The kiosk's explore screen: a tab for each explore list of the service (newest issues, free
 * issues, ...) and for each category; the chosen tab's issues in the cover grid. A category's
 * issues come a page at a time from the web service.
 */
public class ExploreFragment extends FeaturedCoverFragment {

    /** Issues in each explore list. */
    private static final int EXPLORE_COUNT = 20;
    /** Issues in each page of a category (the web service's page size). */
    private static final int CATEGORY_PAGE_SIZE = 20;

    /** Null until the explore lists are loaded. */
    private List<TabWithMagazines> mExploreTabs;
    /**
     * Category types from the categories call; empty until it succeeds and left empty on failure,
     * so only the explore tabs appear.
     */
    private final List<TypesWithCategory> mCategoryTypes = new ArrayList<>();
    /** The category of each tab after the explore tabs, and its category type. */
    private final List<TopCategory> mCategories = new ArrayList<>();
    /**
     * Parallel to mCategories: entry i is the id of the type that holds category i, which the
     * category request needs.
     */
    private final List<Integer> mCategoryTypeIds = new ArrayList<>();
    /**
     * Kept only so onDestroy can cancel it.
     */
    private Call<ResponseCategories> mCategoriesCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoriesCall = JCSIPApi.getJcsipEndpoints().fetchCategories();
        mCategoriesCall.enqueue(new Callback<ResponseCategories>() {
            @Override
            public void onResponse(Call<ResponseCategories> call, Response<ResponseCategories> response) {
                if (response.body() != null) {
                    mCategoryTypes.addAll(TypesWithCategoryMapper.fromCategories(response.body().data));
                    updateTabs();
                }
            }

            @Override
            public void onFailure(Call<ResponseCategories> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDestroy() {
        mCategoriesCall.cancel();
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_explore);
    }

    private void updateTabs() {
        List<String> names = new ArrayList<>();
        if (mExploreTabs != null) {
            for (TabWithMagazines tab : mExploreTabs) {
                names.add(tab.getName());
            }
        }
        // Both parallel lists are rebuilt from scratch, so calls after the categories and after
        // the explore lists never add duplicates.
        mCategories.clear();
        mCategoryTypeIds.clear();
        for (TypesWithCategory type : mCategoryTypes) {
            if (type.getTopCategories() != null) {
                for (TopCategory category : type.getTopCategories()) {
                    mCategories.add(category);
                    mCategoryTypeIds.add(type.getId());
                    names.add(category.getName());
                }
            }
        }
        setTabs(names);
    }

    @Override
    protected Call<?> loadMagazines(int offset) {
        // The explore call is returned as this load's call; its response is dropped unless
        // isCurrentCall accepts it.
        if (mExploreTabs == null) {
            return loadExploreTabs();
        }
        int tab = getSelectedTab();
        // Explore tabs come first and their issues are already in memory, so they are handed over
        // at once without a request.
        if (tab < mExploreTabs.size()) {
            onMagazinesLoaded(null, mExploreTabs.get(tab).getMagazines(), false);
            return null;
        }
        // Tabs after the explore tabs index the category lists: with 3 explore tabs, tab 5 is
        // category 2, sent with mCategoryTypeIds.get(2) and the id of mCategories.get(2).
        int category = tab - mExploreTabs.size();
        return enqueuePage(new RemoteApiManager().getMagazineListWithSelectedCategory(
                String.valueOf(mCategoryTypeIds.get(category)), mCategories.get(category).getId(), offset),
                CATEGORY_PAGE_SIZE, body -> body.getResponse() == null || body.getResponse().getGetMagazineList() == null
                        || body.getResponse().getGetMagazineList().getMagazines() == null
                        ? null : fromMetadata(body.getResponse().getGetMagazineList().getMagazines()));
    }

    private Call<?> loadExploreTabs() {
        Call<ResponseExplore> call = JCSIPApi.getJcsipEndpoints().fetchExploreMagazines(EXPLORE_COUNT);
        call.enqueue(new Callback<ResponseExplore>() {
            @Override
            public void onResponse(Call<ResponseExplore> call, Response<ResponseExplore> response) {
                if (!isCurrentCall(call)) {
                    return;
                }
                // getContext is checked because the mapper needs it and the response can arrive
                // after the fragment is detached.
                if (response.body() != null && response.body().data != null && getContext() != null) {
                    mExploreTabs = TabWithMagazinesMapper.fromExploreData(response.body().data, getContext());
                    updateTabs();
                    // reload runs loadMagazines again, now with mExploreTabs set, so the selected
                    // tab's issues load.
                    reload();
                } else {
                    onMagazinesFailed(call);
                }
            }

            @Override
            public void onFailure(Call<ResponseExplore> call, Throwable t) {
                onMagazinesFailed(call);
            }
        });
        return call;
    }
}
