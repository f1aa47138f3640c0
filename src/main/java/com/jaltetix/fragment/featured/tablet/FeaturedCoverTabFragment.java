/*
 * Fetches featured magazines from a remote API, turns each metadata record into a Magazine and
 * shows the list through the issues adapter, selection and page indicator that come from
 * CoverTabFragment. The fetch starts only on the first view creation, through the same onReTry
 * path that the no-connection dialog can use. When the device is offline, that dialog is shown in
 * place of the fetch. The loaded list stays in a field, so a recreated view is filled again after
 * its first layout pass without a new request. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, refreshes bought and subscription state while the fragment
 * exists.
 */
package com.jaltetix.fragment.featured.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jaltetix.R;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.fragment.CoverTabFragment;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.interfaces.DialogFragmentListener;
import com.jaltetix.interfaces.IShowLibrary;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.interfaces.OnToolbarTitleListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseFeaturedMagazines;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.models.jcsip.MagazineMetadata;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the retry listener and passes itself to NoConnectionDialog.newFragment.
 */
public class FeaturedCoverTabFragment extends CoverTabFragment implements OnReTryConnectionListener {

    private RemoteApiManager remoteApiManager;

    private DialogFragmentListener mDialogFragmentCallback;
    private OnToolbarTitleListener toolBarTitleCallback;
    /**
     * Kept so that onDestroy can cancel a request that is still pending.
     */
    private Call<ResponseFeaturedMagazines> mMagazinesCall;

    /**
     * Stays null until a response with a non-empty data list arrives, and setMagazines does
     * nothing while it is null.
     */
    protected List<Magazine> magazines;
    /**
     * Set to false on the first onViewCreated, so a later view for the same instance reuses the
     * loaded list instead of fetching again.
     */
    private boolean isFirstStart = true;


    public static FeaturedCoverTabFragment newFragment() {
        return new FeaturedCoverTabFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The toolbar listener is taken only from FragmentChangeActivity, but every host must
            // implement DialogFragmentListener or the cast fails and is rethrown with the context
            // text appended.
            if (context instanceof FragmentChangeActivity) {
                toolBarTitleCallback = (OnToolbarTitleListener) context;
            }
            mDialogFragmentCallback = (DialogFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same receiver instance that onDestroy unregisters, so the two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("filter_update_id_set"));
        remoteApiManager = new RemoteApiManager();
    }

    @Override
    public void onReTry() {
        reTryFeaturedMagazine();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSelectedType(0);
        tvIssuesTitle.setText(getResources().getString(R.string.title_featured_magazines));
        if (toolBarTitleCallback != null) {
            toolBarTitleCallback.onToolbarTitleChanged("");
        }
        // isInProgress outlives the view, so a view recreated during a pending fetch shows the
        // spinner again.
        if (isInProgress) {
            mProgressViewStub.showProgress(true);
        }
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // The listener removes itself, so setMagazines runs once per view, after its first
          // layout pass, and not on every later layout.
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          setMagazines();
        }
      });

      if (isFirstStart) {
        isFirstStart = false;
        onReTry();
      }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.menu_search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        toolBarTitleCallback = null;
        mDialogFragmentCallback = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending when the fragment is destroyed.
        if (mMagazinesCall != null) {
            mMagazinesCall.cancel();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void onDialogDismiss() {

    }

    @Override
    public void onIssueClicked(int position) {
        // Position indexes the loaded list, so this expects magazines to be set.
        setUpSelectedMagazine(magazines.get(position), position, true);
    }

    @Override
    public void onDismiss() {
        // Hosts that do not implement IShowLibrary get no navigation.
        if (getActivity() instanceof IShowLibrary) {
            ((IShowLibrary) getActivity()).navigateToLibrary();
        }
    }

    //------------------------------------
    //  Helper methods
    //------------------------------------

    private void reTryFeaturedMagazine() {
        // When offline, any existing no-connection dialog is removed by tag before a new one is
        // shown, so only one is up at a time; nothing happens once the fragment is detached.
        if (NetworkUtils.isConnected()) {
            getFeaturedMagazines();
        } else if (getActivity() != null) {
            mProgressViewStub.hideProgress();
            FragmentUtils.removeByTag(getActivity(), NoConnectionDialog.TAG, false);
            FragmentUtils.showDialog(getActivity(), NoConnectionDialog.newFragment(this), NoConnectionDialog.TAG);
        }
    }

    private void getFeaturedMagazines() {
        // Set before the request so that a view created in the meantime shows the spinner.
        isInProgress = true;

        mMagazinesCall = JCSIPApi.getJcsipEndpoints().fetchFeaturedMagazines(true, 0, 10);
        mMagazinesCall.enqueue(new Callback<ResponseFeaturedMagazines>() {
            @Override
            public void onResponse(Call<ResponseFeaturedMagazines> call, Response<ResponseFeaturedMagazines> response) {
                // Progress is cleared on every response, but the list is replaced only while
                // attached and when the body has data; a null body or null data leaves the
                // previous state as it was.
                mProgressViewStub.showProgress(false);
                isInProgress = false;
                if (getActivity() != null && response != null && response.body() != null && response.body().data != null) {
                    if (!response.body().data.isEmpty()) {
                        List<Magazine> magazineList = new ArrayList<>();
                        for(MagazineMetadata magazineMetadata : response.body().data){
                            magazineList.add(new Magazine(magazineMetadata));
                        }
                        magazines = magazineList;
                        setMagazines();
                        showContent();
                    } else {
                        // An empty data list shows the no-magazine state and keeps any earlier
                        // list in the field.
                        showNoMagazine();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseFeaturedMagazines> call, Throwable t) {
                // Any failure, including no response at all, shows the no-magazine state.
                isInProgress = false;
                mProgressViewStub.showProgress(false);
                showNoMagazine();
            }
        });
    }

    private void setMagazines() {
        if (magazines != null) {
            showContent();
            mIssuesAdapter.setMagazines(magazines);
            // selectedPos must be below magazines.size(); for example, with three magazines it
            // must be 0, 1 or 2.
            setUpSelectedMagazine(magazines.get(selectedPos), selectedPos, false);
            indicator.setCount(magazines.size());
        }
    }

    //------------------------------------
    //  Listeners
    //------------------------------------

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each "filter_update_id_set" local broadcast, reloading bought and
            // subscription ids before the buttons are updated.
            loadBoughtMagazineIds();
            loadSubscriptionSetIds();
            setButtonVisibility();
        }
    };
}
