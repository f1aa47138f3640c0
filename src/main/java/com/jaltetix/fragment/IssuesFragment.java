package com.jaltetix.fragment;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.fragment.featured.FeaturedCoverFragment;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineSets;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.models.jcsip.SetMagazine;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The issues of a custom app on phones: the app's magazine set (the first of GET magazine/list),
 * a page of issues at a time in the cover grid.
 */
public class IssuesFragment extends FeaturedCoverFragment {

    /** The app's sets; null until they are loaded. */
    protected List<ResponseMagazineSets.MagazineSet> mSets;

    public static IssuesFragment newFragment() {
        return new IssuesFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.app_name);
    }

    /**
     * The set whose issues are shown; null when the app has none.
     */
    protected ResponseMagazineSets.MagazineSet getSelectedSet() {
        return mSets.isEmpty() ? null : mSets.get(0);
    }

    /**
     * Called once the sets are known, before their issues load.
     */
    protected void onSetsLoaded() {
    }

    @Override
    protected Call<?> loadMagazines(int offset) {
        if (mSets == null) {
            return loadSets();
        }
        ResponseMagazineSets.MagazineSet set = getSelectedSet();
        if (set == null) {
            onMagazinesLoaded(null, new ArrayList<>(), false);
            return null;
        }
        return enqueuePage(JCSIPApi.getJcsipEndpoints().fetchMagazinesForSet(set.id, offset, PAGE_SIZE), PAGE_SIZE, body -> {
            if (body.data == null) {
                return null;
            }
            List<Magazine> magazines = new ArrayList<>();
            for (SetMagazine setMagazine : body.data) {
                magazines.add(new Magazine(setMagazine));
            }
            return magazines;
        });
    }

    private Call<?> loadSets() {
        Call<ResponseMagazineSets> call = JCSIPApi.getJcsipEndpoints().fetchSetsOfMagazines();
        call.enqueue(new Callback<ResponseMagazineSets>() {
            @Override
            public void onResponse(Call<ResponseMagazineSets> call, Response<ResponseMagazineSets> response) {
                if (!isCurrentCall(call)) {
                    return;
                }
                if (response.body() != null && response.body().data != null) {
                    mSets = response.body().data;
                    onSetsLoaded();
                    // now the issues of the set
                    reload();
                } else {
                    onMagazinesFailed(call);
                }
            }

            @Override
            public void onFailure(Call<ResponseMagazineSets> call, Throwable t) {
                onMagazinesFailed(call);
            }
        });
        return call;
    }

    /**
     * After an account dialog: the issues are loaded again for the current account.
     */
    public void onDialogDismiss() {
        reload();
    }
}
