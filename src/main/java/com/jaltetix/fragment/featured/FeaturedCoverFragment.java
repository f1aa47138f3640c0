/*
 * Shows a paged grid of issue covers and opens the tapped one in the reader. requestPage appends a
 * null as a progress footer and asks loadMagazines for the next offset. The answer reaches
 * onMagazinesLoaded or onMagazinesFailed through enqueuePage, and only the answer of the call held
 * in mCall is applied. The scroll listener, tab changes, retries and reloads all go back through
 * requestPage, gated by isLoading, hasMore and mCall. The list, flags and tabs survive view
 * rebuilds because the instance is retained.
 */
package com.jaltetix.fragment.featured;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.jaltetix.R;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.adapter.MagazineGridAdapter;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.interfaces.IMagazinePrivacyCheckListener;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.interfaces.IShowLibrary;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.interfaces.OnToolbarTitleListener;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.models.jcsip.MagazineMetadata;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The featured issues on phones: a grid of covers, loaded a page at a time as it is scrolled to
 * its end (a progress footer shows while a page loads). A tap opens the issue in the reader, after
 * the host's password check for a protected issue. Subclasses list other issues through
 * {@link #loadMagazines(int)} and may show tabs above the grid.
 */
public class FeaturedCoverFragment extends Fragment implements MagazineGridAdapter.OnItemClickListener,
        IPrivateMagazineResultListener, OnReTryConnectionListener {

    /**
     * Issues asked for per request; an answer with 10 issues means another page may follow, while
     * one with 7 ends the list.
     */
    protected static final int PAGE_SIZE = 10;

    /**
     * The shown issues in order, plus one null at the end while a page loads; that null stands for
     * the progress footer.
     */
    private final List<Magazine> mMagazines = new ArrayList<>();
    private final List<String> mTabNames = new ArrayList<>();
    /**
     * Index into mTabNames of the chosen tab; it is kept across tab list changes while it stays in
     * range.
     */
    private int mSelectedTab;
    private MagazineGridAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    private OnToolbarTitleListener mToolbarTitleListener;
    /**
     * The request whose answer is awaited; null when none is pending or when loadMagazines
     * answered at once.
     */
    private Call<?> mCall;
    /**
     * Set at the first request, so a rebuilt view of the retained instance does not ask for the
     * first page again.
     */
    private boolean isStarted;
    private boolean isLoading;
    private boolean hasMore = true;
    /**
     * Last empty-view state, applied again when the view is rebuilt.
     */
    private boolean isEmpty;
    /**
     * The tapped issue, kept until the password check calls back.
     */
    private Magazine mSelectedMagazine;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The title listener is optional; without it the toolbar title is left as it is.
        if (context instanceof OnToolbarTitleListener) {
            mToolbarTitleListener = (OnToolbarTitleListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and the requests outlive a configuration change; the view is rebuilt.
        setRetainInstance(true);
        mAdapter = new MagazineGridAdapter();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setData(mMagazines);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.magazine_grid_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int columns = getResources().getInteger(R.integer.magazine_grid_columns);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        // The footer takes a full row: with 3 columns it spans 3 and each cover spans 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == MagazineGridAdapter.TYPE_FOOTER ? columns : 1;
            }
        });
        // Each cover gets the column width less its padding on both sides: 1080 px wide, 3 columns
        // and 8 px padding give 360 - 16 = 344 px.
        mAdapter.setItemDimen(DeviceMetricsUtils.getDisplayWidth() / columns
                - 2 * getResources().getDimensionPixelSize(R.dimen.grid_item_padding));
        mRecyclerView = view.findViewById(R.id.rv_magazines);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end is reached when the last visible position is the last item; with 10
                // issues, position 9 showing starts the next page. The isLoading and hasMore
                // checks stop repeated requests during one load and after the list has ended.
                if (!isLoading && hasMore && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    // a list change is not allowed inside a scroll callback
                    recyclerView.post(() -> requestPage());
                }
            }
        });
        mTabLayout = view.findViewById(R.id.tabs);
        // Tabs set before the view existed are shown now.
        showTabs();
        setNoMagazineVisible(isEmpty);
        if (mToolbarTitleListener != null) {
            mToolbarTitleListener.onToolbarTitleChanged(getTitle());
        }
        if (!isStarted) {
            isStarted = true;
            requestPage();
        }
    }

    @Override
    public void onDetach() {
        mToolbarTitleListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing mCall makes any late answer fail isCurrentCall and be dropped.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        super.onDestroy();
    }

    /**
     * The toolbar title of this screen.
     */
    protected String getTitle() {
        return getString(R.string.title_featured_magazines);
    }

    /**
     * Starts loading the issues from the given offset. The answer goes to
     * {@link #onMagazinesLoaded} or {@link #onMagazinesFailed} with the returned call; a page known
     * at once is given with a null call and null is returned.
     */
    protected Call<?> loadMagazines(int offset) {
        // Asks for the featured list from the offset; an answer without data counts as a failure.
        return enqueuePage(JCSIPApi.getJcsipEndpoints().fetchFeaturedMagazines(true, offset, PAGE_SIZE), PAGE_SIZE,
                body -> body.data == null ? null : fromMetadata(body.data));
    }

    /** The issues of an answer, or null when it holds no list. */
    protected interface PageReader<T> {
        List<Magazine> read(T body);
    }

    /**
     * Enqueues the request of a page; a full page (pageSize issues) means there may be more.
     */
    protected final <T> Call<T> enqueuePage(Call<T> call, final int pageSize, final PageReader<T> reader) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A missing body, for instance on an error status, or a null list from the reader
                // goes to onMagazinesFailed.
                List<Magazine> page = response.body() == null ? null : reader.read(response.body());
                if (page != null) {
                    // A page shorter than pageSize ends the list: with a page size of 10, 10
                    // issues keep hasMore and 4 clear it.
                    onMagazinesLoaded(call, page, page.size() >= pageSize);
                } else {
                    onMagazinesFailed(call);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors and cancellations land here; a cancelled call is no longer mCall,
                // so it is ignored.
                onMagazinesFailed(call);
            }
        });
        return call;
    }

    /**
     * One Magazine per metadata entry, in the same order.
     */
    protected static List<Magazine> fromMetadata(List<MagazineMetadata> metadata) {
        List<Magazine> magazines = new ArrayList<>();
        for (MagazineMetadata magazineMetadata : metadata) {
            magazines.add(new Magazine(magazineMetadata));
        }
        return magazines;
    }

    /**
     * True while the answer of this call is awaited: answers of replaced or cancelled calls are
     * dropped.
     */
    protected final boolean isCurrentCall(Call<?> call) {
        // A null call is the synchronous answer described on loadMagazines and is accepted.
        return call == null || call == mCall;
    }

    protected final void onMagazinesLoaded(Call<?> call, List<Magazine> page, boolean more) {
        if (isCurrentCall(call)) {
            // The footer is removed before the page is added, so the new issues follow the old
            // ones instead of the null.
            endLoading(more);
            mMagazines.addAll(page);
            mAdapter.notifyDataSetChanged();
            // The empty view shows only when nothing at all has loaded.
            setNoMagazineVisible(mMagazines.isEmpty());
        }
    }

    protected final void onMagazinesFailed(Call<?> call) {
        if (isCurrentCall(call)) {
            // A failure ends paging until reload or onReTry sets hasMore again; the issues already
            // shown stay.
            endLoading(false);
            mAdapter.notifyDataSetChanged();
            setNoMagazineVisible(mMagazines.isEmpty());
        }
    }

    /**
     * Shared end of a load: clears the pending call and the loading flag, and records whether more
     * pages exist.
     */
    private void endLoading(boolean more) {
        mCall = null;
        isLoading = false;
        hasMore = more;
        // the progress footer
        mMagazines.remove(null);
    }

    /**
     * Drops the shown issues and loads them again from the start.
     */
    protected void reload() {
        // The old request is cancelled so its answer cannot add issues to the fresh list.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        isLoading = false;
        hasMore = true;
        mMagazines.clear();
        mAdapter.notifyDataSetChanged();
        // The empty view stays hidden while the first page loads.
        setNoMagazineVisible(false);
        requestPage();
    }

    private void requestPage() {
        // Only one load runs at a time, and none runs after the list ended or failed.
        if (isLoading || !hasMore) {
            return;
        }
        if (!NetworkUtils.isConnected()) {
            // Without a connection paging stops, so scrolling does not reopen the dialog; the
            // dialog's retry calls onReTry.
            hasMore = false;
            if (getActivity() != null) {
                // Any open copy of the dialog is removed first, so only one shows.
                FragmentUtils.removeByTag(getActivity(), NoConnectionDialog.TAG, false);
                FragmentUtils.showDialog(getActivity(), NoConnectionDialog.newFragment(this), NoConnectionDialog.TAG);
            }
            return;
        }
        isLoading = true;
        // The offset is the count of issues before the footer goes in: with 20 shown, the request
        // starts at 20 and the footer takes index 20.
        int offset = mMagazines.size();
        mMagazines.add(null);
        mAdapter.notifyDataSetChanged();
        // A null return leaves mCall null, which is also the state a synchronous answer leaves.
        mCall = loadMagazines(offset);
    }

    private void setNoMagazineVisible(boolean visible) {
        isEmpty = visible;
        // Without a view, the state is only remembered in isEmpty.
        View view = getView() == null ? null : getView().findViewById(R.id.view_stub_no_magazine);
        // The stub is inflated only the first time the empty view is shown; when the view found
        // under that id is not a stub, its visibility is toggled instead.
        if (view instanceof ViewStub) {
            if (visible) {
                ((ViewStub) view).inflate();
            }
        } else if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows tabs above the grid (none when the list is empty); choosing one reloads the issues.
     */
    protected void setTabs(List<String> names) {
        mTabNames.clear();
        mTabNames.addAll(names);
        // A selection out of range of the new list falls back to the first tab: with tab 2
        // selected, a new list of two names gives 0. Setting tabs does not reload.
        if (mSelectedTab >= names.size()) {
            mSelectedTab = 0;
        }
        showTabs();
    }

    protected int getSelectedTab() {
        return mSelectedTab;
    }

    private void showTabs() {
        if (mTabLayout == null) {
            return;
        }
        // Old listeners are removed before the tabs are rebuilt and the new one is added after, so
        // rebuilding and the initial selection do not trigger reload.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.removeAllTabs();
        mTabLayout.setVisibility(mTabNames.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mTabNames.size(); i++) {
            // Only the stored tab is added as selected.
            mTabLayout.addTab(mTabLayout.newTab().setText(mTabNames.get(i)), i == mSelectedTab);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSelectedTab = tab.getPosition();
                // A new tab drops the shown issues and loads from offset 0; reselecting the same
                // tab does nothing.
                reload();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onItemClick(int position, View v) {
        // A tap at NO_POSITION or on the null footer is ignored.
        if (position == RecyclerView.NO_POSITION || mMagazines.get(position) == null) {
            return;
        }
        mSelectedMagazine = mMagazines.get(position);
        // A protected issue opens only after the host's password check calls back with success.
        if (mSelectedMagazine.isPasswordProtected()) {
            // If the host cannot check passwords, a tap on a protected issue does nothing.
            if (getActivity() instanceof IMagazinePrivacyCheckListener) {
                ((IMagazinePrivacyCheckListener) getActivity()).checkMagazinePrivacy(this, mSelectedMagazine.getId());
            }
        } else {
            onPrivateMagazinePasswordCheckSuccess();
        }
    }

    @Override
    public void onPrivateMagazinePasswordCheckSuccess() {
        // Opens the issue stored by the last tap.
        MagazineViewerActivity.launch(getContext(), mSelectedMagazine);
    }

    /**
     * A failed check leaves the grid as it is.
     */
    @Override
    public void onPrivateMagazinePasswordCheckFail() {
    }

    @Override
    public void onReTry() {
        // hasMore is set again so requestPage passes its gate; isLoading is already false, since
        // the no-connection path never sets it.
        hasMore = true;
        requestPage();
    }

    @Override
    public void onDismiss() {
        // Closing the no-connection dialog sends the user to the library when the host offers it.
        if (getActivity() instanceof IShowLibrary) {
            ((IShowLibrary) getActivity()).navigateToLibrary();
        }
    }
}
