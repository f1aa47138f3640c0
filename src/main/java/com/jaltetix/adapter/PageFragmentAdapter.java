/*
 * Shows the reader's pages in a ViewPager, using IndexAdapter both for the page count and for the
 * pages each pager position holds. getItem builds a new PageFragment from the magazine stored by
 * setMagazineMobileFull, which is null if that setter was never called. instantiateItem gives
 * pages and the callback again to fragments that report they still need initializing. Once a
 * caller registers mPageChangeListener on the pager, each page selection updates the
 * IndexAdapter's current position.
 */
package com.jaltetix.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.fragment.reader.IndexAdapter;
import com.jaltetix.fragment.reader.PageFragment;
import com.jaltetix.interfaces.PageFragmentCallBack;

/**
 * Class represents MagazineMobileFull pages in viewpager
 */
public class PageFragmentAdapter extends FragmentStatePagerAdapter {

    private MagazineMobileFull mMagazineMobileFull;
    @Nullable
    private PageFragmentCallBack mPageFragmentCallBack;
    /**
     * Cached count returned by getCount; a later change in the IndexAdapter's size is not seen
     * until updateForFree re-reads it.
     */
    private int mSize;
    private IndexAdapter mIndexAdapter;
    /**
     * Only has an effect once a caller adds it to the ViewPager.
     */
    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mIndexAdapter.setAdapterPosition(position);
        }
    };

    public PageFragmentAdapter(FragmentManager fm, @Nullable PageFragmentCallBack listener, IndexAdapter indexAdapter) {
        super(fm);
        mSize = indexAdapter.getSize();
        mPageFragmentCallBack = listener;
        mIndexAdapter = indexAdapter;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment pageFragment = PageFragment.newFragment(position, mMagazineMobileFull);
        pageFragment.setPages(mIndexAdapter.getPagesForPosition(position));
        pageFragment.setCallBackListener(mPageFragmentCallBack);
        return pageFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state adapter can rebuild a fragment from saved state without calling getItem, so
        // such a fragment may lack its pages and callback until it is set up here.
        PageFragment pageFrag = (PageFragment) super.instantiateItem(container, position);
        if (pageFrag.isNeedInitialize()) {
            pageFrag.setPages(mIndexAdapter.getPagesForPosition(position));
            pageFrag.setCallBackListener(mPageFragmentCallBack);
            pageFrag.instantiateItem();
        }
        return pageFrag;
    }

    /**
     * The size is re-read before notifying, so the pager asks getCount for the new count.
     */
    public void updateForFree() {
        mSize = mIndexAdapter.getSize();
        notifyDataSetChanged();
    }

    public boolean goToPage(ViewPager vp, int pageNumber) {
        // A negative index means the page number is not in the index; the pager is then left where
        // it is and false is returned.
        final int pagePos = mIndexAdapter.getAdapterIndexForPage(pageNumber);
        if (pagePos < 0) {
            return false;
        }
        vp.setCurrentItem(pagePos);
        return true;
    }

    public void goToPosition(ViewPager vp, int position) {
        // The position is mapped through the IndexAdapter rather than used directly as a pager
        // index.
        vp.setCurrentItem(mIndexAdapter.getAdapterIndexForPosition(position));
    }

    public void setMagazineMobileFull(MagazineMobileFull magazineMobileFull) {
        this.mMagazineMobileFull = magazineMobileFull;
    }
}
