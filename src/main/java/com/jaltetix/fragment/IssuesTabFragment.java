/*
 * Loads and shows, on the tablet cover screen, every issue of the first magazine set together with
 * a banner. Loading starts in onCreate as a chain of calls: the sets, then the first set's issue
 * count, then that many issues from offset 0. Each step ends in onMagazinesLoaded with an empty
 * list when a response is missing or fails. Responses may arrive before or after the view exists,
 * so results are kept in fields and shown both when they arrive and again in onViewCreated. Every
 * call is kept in mCalls and cancelled in onDestroy, together with the banner's receiver.
 */
package com.jaltetix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetix.R;
import com.jaltetix.customview.viewpagerindicator.CircleRecyclerViewIndicator;
import com.jaltetix.data.Banners;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineSets;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSetMagazineCount;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSetMagazines;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.models.jcsip.SetMagazine;
import com.jaltetix.notifications.NotificationResultReceiver;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The issues of a custom app on tablets: the app's magazine set (the first of GET magazine/list)
 * on the cover screen (the selected issue large above the strip of the set's issues), with the
 * app's banner; a tap on the banner opens the issue it shows.
 */
public class IssuesTabFragment extends CoverTabFragment {

    /**
     * Views of the layout, read only after ButterKnife.bind in onViewCreated and released by the
     * unbind in onDestroyView; showBanner checks banner for null because the banner can load while
     * no view is bound.
     */
    ImageView cover;
    ViewGroup layoutContent;
    Button subscribeButton;
    TextView magazineTitle;
    TextView magazineDate;
    TextView magazineDescription;
    RecyclerView recycler;
    TextView allIssuesTextView;
    ImageView banner;
    ViewGroup magazineDescriptionLayout;
    int blurTransparent;
    int recyclerItemMargin;

    private Unbinder mUnbinder;
    /**
     * Null while the sets or issues are still loading; any failure stores an empty list instead,
     * so null never stands for an empty set.
     */
    private List<Magazine> mMagazines;
    /**
     * The first set's name, shown as the label over the issue strip.
     */
    private String mSetName;
    /**
     * The first banner of the response; null when none came, which also makes a banner tap do
     * nothing.
     */
    private Banners.Banner mBanner;
    /**
     * Every call this fragment starts, so onDestroy can cancel all of them, including any step of
     * the loading chain still in flight.
     */
    private final List<Call<?>> mCalls = new ArrayList<>();
    /**
     * Loads the banner's issue after a tap; kept so a later tap or onDestroy can destroy it.
     */
    private NotificationResultReceiver mBannerIssueReceiver;

    public static IssuesTabFragment newFragment() {
        return new IssuesTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here rather than with the view, so the results outlive view recreation and are
        // requested once per fragment instance.
        loadSets();
        loadBanner();
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, rootView);
        // Issues that arrived while no view existed are shown now; otherwise the progress is
        // restored if loading is still running.
        if (mMagazines != null) {
            showMagazines();
        } else if (isInProgress) {
            mProgressViewStub.showProgress();
        }
        showBanner();
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        if (mBannerIssueReceiver != null) {
            mBannerIssueReceiver.destroy();
        }
        super.onDestroy();
    }

    void onButtonsPressed(View view) {
        onClick(view);
    }

    void onBannerClicked() {
        if (mBanner == null || getActivity() == null) {
            return;
        }
        // A previous tap's receiver is destroyed before a new one replaces it.
        if (mBannerIssueReceiver != null) {
            mBannerIssueReceiver.destroy();
        }
        mBannerIssueReceiver = new NotificationResultReceiver(getActivity());
        mBannerIssueReceiver.setCallBack(new NotificationResultReceiver.CallBack() {
            @Override
            public void hideLoading() {
                mProgressViewStub.hideProgress();
            }

            @Override
            public void showLoading() {
                mProgressViewStub.showProgress();
            }
        });
        // The receiver loads the metadata of the banner's magazine id and drives the progress
        // through the callback above.
        mBannerIssueReceiver.getMagazineMetaData(mBanner.getMagazineId());
    }

    @Override
    public void onIssueClicked(int positionClicked) {
        setUpSelectedMagazine(mMagazines.get(positionClicked), positionClicked, true);
    }

    private void showMagazines() {
        // Results that arrive while no view exists stay in mMagazines and are shown from
        // onViewCreated.
        if (getView() == null) {
            return;
        }
        mProgressViewStub.hideProgress();
        if (mMagazines.isEmpty()) {
            showNoMagazine();
            return;
        }
        showContent();
        allIssuesTextView.setText(mSetName);
        mIssuesAdapter.setMagazines(mMagazines);
        indicator.notifyDataSetChanged();
        // Shows the issue at the parent's selectedPos large above the strip.
        setUpSelectedMagazine(mMagazines.get(selectedPos), selectedPos, false);
    }

    private void onMagazinesLoaded(List<Magazine> magazines) {
        // Clearing isInProgress keeps onViewCreated from showing the progress again once results
        // exist.
        isInProgress = false;
        mMagazines = magazines;
        showMagazines();
    }

    private void loadSets() {
        Call<ResponseMagazineSets> call = JCSIPApi.getJcsipEndpoints().fetchSetsOfMagazines();
        mCalls.add(call);
        call.enqueue(new Callback<ResponseMagazineSets>() {
            @Override
            public void onResponse(Call<ResponseMagazineSets> call, Response<ResponseMagazineSets> response) {
                // Only the first set is used; a missing or empty list ends loading with no issues.
                if (response.body() != null && response.body().data != null && !response.body().data.isEmpty()) {
                    ResponseMagazineSets.MagazineSet set = response.body().data.get(0);
                    mSetName = set.name;
                    loadIssueCount(set.id);
                } else {
                    onMagazinesLoaded(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(Call<ResponseMagazineSets> call, Throwable t) {
                onMagazinesLoaded(new ArrayList<>());
            }
        });
    }

    /** All issues of the set are listed: first their count, then the issues. */
    private void loadIssueCount(final String setId) {
        Call<ResponseSetMagazineCount> call = JCSIPApi.getJcsipEndpoints().fetchSetMagazineCount(setId);
        mCalls.add(call);
        call.enqueue(new Callback<ResponseSetMagazineCount>() {
            @Override
            public void onResponse(Call<ResponseSetMagazineCount> call, Response<ResponseSetMagazineCount> response) {
                // The count sizes the one request that follows, so the whole set comes in a single
                // page: a count of 37 asks for offset 0 and 37 issues. A count of zero or a
                // missing body ends loading with no issues.
                if (response.body() != null && response.body().data > 0) {
                    loadIssues(setId, response.body().data);
                } else {
                    onMagazinesLoaded(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(Call<ResponseSetMagazineCount> call, Throwable t) {
                onMagazinesLoaded(new ArrayList<>());
            }
        });
    }

    private void loadIssues(String setId, int count) {
        Call<ResponseSetMagazines> call = JCSIPApi.getJcsipEndpoints().fetchMagazinesForSet(setId, 0, count);
        mCalls.add(call);
        call.enqueue(new Callback<ResponseSetMagazines>() {
            @Override
            public void onResponse(Call<ResponseSetMagazines> call, Response<ResponseSetMagazines> response) {
                List<Magazine> magazines = new ArrayList<>();
                // A body without data gives an empty list, shown as no issue.
                if (response.body() != null && response.body().data != null) {
                    for (SetMagazine setMagazine : response.body().data) {
                        magazines.add(new Magazine(setMagazine));
                    }
                }
                onMagazinesLoaded(magazines);
            }

            @Override
            public void onFailure(Call<ResponseSetMagazines> call, Throwable t) {
                onMagazinesLoaded(new ArrayList<>());
            }
        });
    }

    private void loadBanner() {
        float density = getResources().getDisplayMetrics().density;
        // The image size follows the screen density: 3 or more gives "3x", from 2 up to under 3
        // gives "2x" (2.5 gives "2x"), anything lower gives "x".
        String size = density >= 3 ? "3x" : density >= 2 ? "2x" : "x";
        Call<Banners> call = new RemoteApiManager().getBanner("iPad", size, getString(R.string.app_name));
        mCalls.add(call);
        call.enqueue(new Callback<Banners>() {
            @Override
            public void onResponse(Call<Banners> call, Response<Banners> response) {
                Banners banners = response.body();
                if (banners != null && banners.getResponse() != null && banners.getResponse().getGetBanners() != null
                        && banners.getResponse().getGetBanners().getBanners() != null
                        && !banners.getResponse().getGetBanners().getBanners().isEmpty()) {
                    // Only the first banner is kept; a failed or empty response leaves the banner
                    // hidden.
                    mBanner = banners.getResponse().getGetBanners().getBanners().get(0);
                    showBanner();
                }
            }

            @Override
            public void onFailure(Call<Banners> call, Throwable t) {
            }
        });
    }

    private void showBanner() {
        // Called both when the banner arrives and in onViewCreated, so it shows whichever of the
        // two comes last.
        if (mBanner != null && banner != null) {
            banner.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(mBanner.getImageUrl()).fitCenter().into(banner);
        }
    }
}
