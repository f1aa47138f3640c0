/*
 * Paging runs through one request at a time. search() resets the state and calls onScrolled(),
 * which adds a null row and sends the request. endPage() drops that row, appends the new issues,
 * moves offset to the list size and clears mSearchCall, and that is what lets the scroll listener
 * ask for the next page. The adapter holds mMagazines itself, so every change is followed by
 * notifyDataSetChanged. Answers to a call that has since been replaced are dropped.
 */
package com.jaltetix.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.jaltetix.R;
import com.jaltetix.adapter.MagazineGridAdapter;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.settings.MagazinesPasswordFragment;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSearchMagazines;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.models.jcsip.MagazineMetadata;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search: the issues whose text holds the keywords typed in, as a grid of covers. The service
 * answers the first "limit" matches, so each further page asks for a longer list and only the
 * issues after those shown are added. A tap opens the issue (a protected one after its password).
 */
public class SearchActivity extends ParentIssuesActivity implements MagazineGridAdapter.OnItemClickListener,
        IPrivateMagazineResultListener {

    /**
     * How many more matches each request asks for beyond those already shown.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Given to the adapter by setData. A null entry stands in the list while a page is loading and
     * is taken out by endPage.
     */
    private final List<Magazine> mMagazines = new ArrayList<>();
    private MagazineGridAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private String mKeywords;
    /**
     * Non-null exactly while a page request is in flight. It guards against overlapping requests
     * and is the identity check for stale answers.
     */
    private Call<ResponseSearchMagazines> mSearchCall;
    /**
     * Turns false once a page comes back short or fails, which stops paging until the next search.
     */
    private boolean hasMore;
    private Magazine mSelectedMagazine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        tvToolBarTitle.setText(R.string.title_search);

        final int columns = getResources().getInteger(R.integer.magazine_grid_columns);
        mAdapter = new MagazineGridAdapter();
        mAdapter.setOnItemClickListener(this);
        // Square cell size is the display width split across the columns, minus the padding on
        // both sides. For example, 1080 px, 3 columns and 8 px padding give 360 - 16 = 344.
        mAdapter.setItemDimen(DeviceMetricsUtils.getDisplayWidth() / columns
                - 2 * getResources().getDimensionPixelSize(R.dimen.grid_item_padding));
        mAdapter.setData(mMagazines);
        mLayoutManager = new GridLayoutManager(this, columns);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer row spans the whole width; each cover takes one column.
                return mAdapter.getItemViewType(position) == MagazineGridAdapter.TYPE_FOOTER ? columns : 1;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_issues);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page once the last row is on screen, no request is running and
                // the last page came back full.
                if (mSearchCall == null && hasMore
                        && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    // a list change is not allowed inside a scroll callback
                    recyclerView.post(() -> SearchActivity.this.onScrolled());
                }
            }
        });

        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false leaves the SearchView to its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        if (mSearchCall != null) {
            mSearchCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * A new search: the shown issues are dropped.
     */
    private void search(String keywords) {
        // Blank or whitespace-only input keeps the current results.
        if (TextUtils.isEmpty(keywords.trim())) {
            return;
        }
        // The old request is cancelled and forgotten first. Its late callback then fails the call
        // != mSearchCall check, and onScrolled is not blocked by it.
        if (mSearchCall != null) {
            mSearchCall.cancel();
            mSearchCall = null;
        }
        mKeywords = keywords.trim();
        // offset is the count of issues shown; the request and endPage both use it.
        offset = 0;
        hasMore = true;
        mMagazines.clear();
        View noMagazine = findViewById(R.id.view_stub_no_magazine);
        // While the id still finds the ViewStub, the empty-result view was never inflated, so
        // there is nothing to hide.
        if (!(noMagazine instanceof ViewStub)) {
            noMagazine.setVisibility(View.GONE);
        }
        onScrolled();
    }

    /**
     * The next page of the search.
     */
    @Override
    public void onScrolled() {
        if (mSearchCall != null || !hasMore) {
            return;
        }
        // Adds the placeholder row shown while the page loads.
        mMagazines.add(null);
        mAdapter.notifyDataSetChanged();
        // The service is asked for all matches up to offset + PAGE_SIZE, not for one page. With 10
        // shown it asks for 20, and the first 10 are skipped below.
        mSearchCall = JCSIPApi.getJcsipEndpoints().fetchMagazinesByKeyword(mKeywords, offset + PAGE_SIZE);
        mSearchCall.enqueue(new Callback<ResponseSearchMagazines>() {
            @Override
            public void onResponse(Call<ResponseSearchMagazines> call, Response<ResponseSearchMagazines> response) {
                // An answer to a call replaced by a newer search is ignored.
                if (call != mSearchCall) {
                    return;
                }
                // A missing body or data list counts as no matches.
                List<MagazineMetadata> found = response.body() == null || response.body().data == null
                        ? new ArrayList<>() : response.body().data;
                // the first "offset" matches are shown already
                List<Magazine> page = new ArrayList<>();
                for (int i = offset; i < found.size(); i++) {
                    page.add(new Magazine(found.get(i)));
                }
                // More pages are expected only when the service filled the whole request. For
                // example, asked for 20 and given 17, the 7 new issues are added and paging stops.
                endPage(page, found.size() >= offset + PAGE_SIZE);
            }

            @Override
            public void onFailure(Call<ResponseSearchMagazines> call, Throwable t) {
                // A failure ends paging for this search and keeps the issues already shown.
                if (call == mSearchCall) {
                    endPage(new ArrayList<>(), false);
                }
            }
        });
    }

    /**
     * Clearing mSearchCall first re-enables paging, and the placeholder row gives way to the page.
     * offset becomes the new count, so the next request skips exactly what is shown. An empty list
     * at the end shows the no-result view.
     */
    private void endPage(List<Magazine> page, boolean more) {
        mSearchCall = null;
        hasMore = more;
        mMagazines.remove(null);
        mMagazines.addAll(page);
        offset = mMagazines.size();
        mAdapter.notifyDataSetChanged();
        if (mMagazines.isEmpty()) {
            showNoMagazine();
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        // NO_POSITION comes from a row being rebound. The null row is the loading placeholder and
        // opens nothing.
        if (position == RecyclerView.NO_POSITION || mMagazines.get(position) == null) {
            return;
        }
        // Kept in a field because the password dialog answers later through the listener methods
        // below.
        mSelectedMagazine = mMagazines.get(position);
        // A protected issue asks for its password unless it was accessed before; otherwise it
        // opens at once.
        if (mSelectedMagazine.isPasswordProtected() && !SharedPreferenceUtils.wasMagazineAccessed(mSelectedMagazine.getId())) {
            addDialogFragment(MagazinesPasswordFragment.newFragment(this, mSelectedMagazine.getId()), 0, true);
        } else {
            onPrivateMagazinePasswordCheckSuccess();
        }
    }

    @Override
    public void onPrivateMagazinePasswordCheckSuccess() {
        MagazineViewerActivity.launch(this, mSelectedMagazine);
    }

    @Override
    public void onPrivateMagazinePasswordCheckFail() {
    }
}
