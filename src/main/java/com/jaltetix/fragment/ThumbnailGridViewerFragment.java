package com.jaltetix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.R;
import com.jaltetix.adapter.NumberedAdapter;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.interfaces.BackPressedListener;

import java.util.ArrayList;

/**
 * The page grid over the reader: the thumbnails (a payable issue's preview pages only),
 * the cover and back alone and the other pages in spreads for a double-spread issue, the page
 * being read framed. A tap closes the grid and hands the page's index in the shown pages to the
 * listener, which moves the reader there.
 */
public class ThumbnailGridViewerFragment extends Fragment implements NumberedAdapter.OnItemClickListener {

    private static final String KEY_MAGAZINE_MOBILE_FULL = "key_magazine_mobile_full";
    private static final String KEY_PREVIEW_PAGES = "key_preview_pages";
    private static final String KEY_CURRENT_PAGER_ITEM = "key_current_pager_item";
    private static final String KEY_IS_LANDSCAPE = "key_is_landscape";

    /** Kept in a field: the instance is retained, so it survives a rotation. */
    private BackPressedListener mBackPressedListener;

    /**
     * @param type               0, the grid of the pages: the only one the reader opens
     * @param previewPageNumbers the page numbers a payable issue shows, or null for every page
     * @param currentPagerItem   the reader's pager position: a page index, or a spread index
     *                           when the reader is in landscape
     */
    public static ThumbnailGridViewerFragment newFragment(MagazineMobileFull magazineMobileFull, int type,
                                                          @Nullable ArrayList<Integer> previewPageNumbers,
                                                          int currentPagerItem, BackPressedListener listener,
                                                          boolean isLandscape) {
        ThumbnailGridViewerFragment fragment = new ThumbnailGridViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MAGAZINE_MOBILE_FULL, magazineMobileFull);
        args.putIntegerArrayList(KEY_PREVIEW_PAGES, previewPageNumbers);
        args.putInt(KEY_CURRENT_PAGER_ITEM, currentPagerItem);
        args.putBoolean(KEY_IS_LANDSCAPE, isLandscape);
        fragment.setArguments(args);
        fragment.mBackPressedListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.thumbnail_grid_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        MagazineMobileFull magazineMobileFull = args.getParcelable(KEY_MAGAZINE_MOBILE_FULL);
        Magazine magazine = magazineMobileFull.getMagazine();
        ArrayList<Integer> previewPages = args.getIntegerArrayList(KEY_PREVIEW_PAGES);
        int pageCount = previewPages != null ? previewPages.size() : magazineMobileFull.getPages().size();
        boolean singleSpread = "single_spread".equals(magazine.getLayoutType());
        // Spreads: the cover, then two pages per item, the last page alone when the count is even.
        int itemCount = singleSpread ? pageCount : pageCount / 2 + 1;
        int columnCount = getResources().getInteger(R.integer.thumbnail_grid_columns);

        NumberedAdapter adapter = new NumberedAdapter(getContext(), itemCount, pageCount % 2 == 0);
        adapter.setLayoutType(magazine.getLayoutType());
        adapter.setMagazineSize(magazine.getWidth(), magazine.getHeight());
        adapter.setItemSize(columnCount);
        adapter.setMagazineInfo(magazine.getId(), magazine.getLastModified());
        adapter.setPreviewPagePositions(previewPages);
        int currentPagerItem = args.getInt(KEY_CURRENT_PAGER_ITEM);
        boolean isLandscape = args.getBoolean(KEY_IS_LANDSCAPE);
        // A landscape pager position is already a spread; page index i is in spread (i + 1) / 2.
        int selectedIndex = singleSpread || isLandscape ? currentPagerItem : (currentPagerItem + 1) / 2;
        adapter.setSelectedPos(selectedIndex, currentPagerItem, isLandscape);
        adapter.setItemClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_thumbnails);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(selectedIndex);
    }

    /**
     * The tapped view's tag is the page's index in the shown pages.
     */
    @Override
    public void onItemClick(int position, View view) {
        if (position == RecyclerView.NO_POSITION || !isAdded()) {
            return;
        }
        getFragmentManager().popBackStack();
        if (mBackPressedListener != null) {
            mBackPressedListener.onBackPressed((Integer) view.getTag());
        }
    }
}
