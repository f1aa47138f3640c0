/*
 * Supplies the shared setup for screens that list magazine issues page by page. onCreate inflates
 * the issues layout and looks up the toolbar and its title view. Subclasses then call
 * loadMagazineIssues with a set id and a Retrofit callback, and that call saves both values. Each
 * later onScrolled from the list repeats the request for the same set, and getMagazineIssues moves
 * the shared offset on after every request. Results reach only the callback the subclass supplied.
 */
package com.jaltetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.magazinelist.Full_MagazineList;
import com.jaltetix.interfaces.OnRecyclerScrollListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSetMagazines;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;

import retrofit2.Call;

/**
 * Class that functionality inherited from various activities, that working with archive or search, with toolbar
 * It provides scroll listener and loading depending on offset.
 */
public class ParentIssuesActivity extends ParentSupportDialogActivity implements OnRecyclerScrollListener {

    protected TextView tvToolBarTitle;
    protected Toolbar toolBar;
    protected FragmentTransaction fTrans;

    private RemoteApiManager remoteApiManager;
    private Call<Full_MagazineList> mMagazinesCall;
    private retrofit2.Callback<Full_MagazineList> mMagazineListCallback;
    private retrofit2.Callback<ResponseSetMagazines> callback;

    /**
     * Start position for the next page request; this class only ever adds 10 to it per request, so
     * a subclass that reloads a set from the beginning must reset it itself.
     */
    protected int offset;
    private ViewStub mViewStubNoMagazine;
    private String mSetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issues_layout);
        remoteApiManager = new RemoteApiManager();
        tvToolBarTitle = findViewById(R.id.toolbar_title);
        toolBar = findViewById(R.id.toolbar);
    }

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        return super.getSupportParentActivityIntent();
    }

    @Override
    public void onScrolled() {
            // Reuses the set id and callback saved by the last loadMagazineIssues, so each scroll
            // event fetches the following page of the same set.
            loadMagazineIssues(mSetId, callback);
    }

    @Override
    public void onDestroy() {
        if (mMagazinesCall != null) {
            mMagazinesCall.cancel();
        }

        super.onDestroy();
    }

    protected void showNoMagazine() {
        // The stub is looked up and inflated on the first call only; later calls reuse the saved
        // reference and just make it visible again. If the lookup finds nothing, the field stays
        // null and the next call searches again.
        if (mViewStubNoMagazine == null) {
            mViewStubNoMagazine = findViewById(R.id.view_stub_no_magazine);
            if (mViewStubNoMagazine != null) {
                mViewStubNoMagazine.inflate();
            }
        } else {
            mViewStubNoMagazine.setVisibility(View.VISIBLE);
        }
    }


    protected void loadMagazineIssues(String setId, retrofit2.Callback<ResponseSetMagazines> responseSetMagazinesCallback) {
        // Saving the id and callback here is what lets onScrolled continue the same query later.
        mSetId = setId;
        callback = responseSetMagazinesCallback;
        getMagazineIssues(setId, callback);
    }

    protected void getMagazineIssues(String setId, retrofit2.Callback<ResponseSetMagazines> callback) {
        // Each request asks for 10 magazines from the current offset, then offset moves on by 10.
        // Starting from 0, successive calls request offsets 0, 10, 20.
        JCSIPApi.getJcsipEndpoints().fetchMagazinesForSet(setId, offset, 10).enqueue(callback);
        offset += 10;
    }


    // universal method for replacing fragments
    protected void replaceFragment(Fragment fragment, String fragmentTagName, int container, boolean addToBackStack) {
        fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.replace(container, fragment, fragmentTagName);
        if (addToBackStack) {
            fTrans.addToBackStack(null);
        }
        fTrans.commit();
    }


}
