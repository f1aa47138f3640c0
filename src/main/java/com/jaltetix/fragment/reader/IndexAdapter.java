/*
 * Maps reader pager positions to magazine pages and back, for one-page portrait and two-page
 * landscape layouts. The constructor fills mPages with either every page or, when the issue flag
 * is set, only the pages at the preview positions. Landscape spreads put list index 2n-1 on the
 * left and 2n on the right, so spread 0 carries only the first page, on the right. getSize and
 * getInitializePosition refresh the cached orientation flag that the index helpers read, so one of
 * them should run after an orientation change before indexes are computed.
 */
package com.jaltetix.fragment.reader;

import android.content.res.Configuration;
import android.support.annotation.Nullable;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.utils.MagazineUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter {
    private int                 mAdapterPosition = 0;
    /**
     * Set to 1 when a nonzero even portrait index is converted to landscape, so the round trip
     * back to portrait restores the exact index; cleared by setAdapterPosition.
     */
    private int                 mLoopFactor      = 0;
    /**
     * Spread or page count from the last getSize call; getAdapterPosition compares against it.
     */
    private int                 mAdapterSize;
    private boolean             mIssuePayable;
    private boolean             isLandscape;
    private MagazineMobileFull  mMagazineMobileFull;
    private List<Page>          mPages;


    public IndexAdapter(MagazineMobileFull magazineMobileFull, boolean isIssuePaid) {
        this.mMagazineMobileFull = magazineMobileFull;
        mIssuePayable = isIssuePaid;
        if (mIssuePayable) {
            initializeForPaid();
        } else {
            initializeForFree();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="INITIALIZATION">
    private void initializeForFree() {
        mPages = mMagazineMobileFull.getPages();
    }

    private void initializeForPaid() {
        // Each preview position is used as an index into the full page list, so the kept pages
        // follow the order the positions come in; with no positions the list stays empty.
        List<Integer> previewPositions = MagazineUtils.getPreviewPagePositions(mMagazineMobileFull.getMagazine().getPreviewPages());
        mPages = new ArrayList<>();
        List<Page> allPagesFromBackResponse = mMagazineMobileFull.getPages();
        if (previewPositions != null) {
            for (Integer position : previewPositions) {
                mPages.add(allPagesFromBackResponse.get(position));
            }
        }
    }
    // </editor-fold>

    public int updateForFree() {
        Page[] pages = getPagesForPosition(mAdapterPosition);
        // In landscape, spread 0 holds the cover in the right slot only.
        int been = (pages[0] != null ? pages[0] : pages[1]).getNumber();
        // Reloads the full page list, then finds where the previously shown page number falls in
        // it, treating that number as an index into the full list.
        initializeForFree();
        int position = getAdapterIndexForPosition(been);
        return position;
    }

    public int getSize() {
        isLandscape = JaltetixApplication.getPageOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            int lastPageNumber = 0;
            // Even counts need one extra spread: 6 pages give (-,0),(1,2),(3,4),(5,-), so
            // ceil(6/2)+1 = 4; with 5 pages the last spread is full, giving 3.
            if (mPages.size() % 2 == 0) {
                lastPageNumber = 1;
            }
            mAdapterSize = (int) Math.ceil(mPages.size() / 2d) + lastPageNumber;
        } else {
            mAdapterSize = mPages.size();
        }
        return mAdapterSize;
    }

    public void setAdapterPosition(int mAdapterPosition) {
        this.mAdapterPosition = mAdapterPosition;
        this.mLoopFactor = 0;
    }

    public int getAdapterPosition() {
        int num = 0;
        if (mAdapterPosition != 0) {
            // At the last spread, Integer.MAX_VALUE is returned unless the preview stops before
            // the issue's last page.
            if (mAdapterPosition >= (mAdapterSize - 1) && isLastPrevewAndFullPagesEqual()) {
                num = Integer.MAX_VALUE;
            } else {
                Page[] pages = getPagesForPosition(mAdapterPosition);
                // Returns the left page's number; in landscape spread 0 has no left page, so 0 is
                // returned there.
                if (pages[0] != null) {
                    num = pages[0].getNumber();
                }
            }
        }
        return num;
    }

    private boolean isLastPrevewAndFullPagesEqual() {
        boolean result = true;
        // Free issues always count as equal; otherwise the last page numbers of the preview list
        // and the full list are compared, which needs both lists to be non-empty.
        if (mIssuePayable) {
            List<Page> fullPages = mMagazineMobileFull.getPages();
            int lastNumberForFullPages = fullPages.get(fullPages.size() - 1).getNumber();
            int lastNumberForPreviewPages = mPages.get(mPages.size() - 1).getNumber();
            result = lastNumberForPreviewPages == lastNumberForFullPages;
        }
        return result;
    }

    public int getInitializePosition() {
        if (mAdapterPosition != 0) {
            isLandscape = JaltetixApplication.getPageOrientation() == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                // Portrait to landscape: index 4 becomes spread ceil(4/2) = 2 with mLoopFactor 1;
                // index 3 also becomes 2, with mLoopFactor 0.
                mLoopFactor = mAdapterPosition != 0 && mAdapterPosition % 2 == 0 ? 1 : 0;
                mAdapterPosition = (int) Math.ceil(mAdapterPosition / 2d);
            } else {
                // Landscape to portrait: spread 2 gives 2*2-1+mLoopFactor, restoring 4 or 3 from
                // the example above; after setAdapterPosition the factor is 0, so spread 2 maps to
                // 3.
                mAdapterPosition = (mAdapterPosition * 2 - 1) + mLoopFactor;
            }
        }
        return mAdapterPosition;
    }

    public Page[] getPagesForPosition(int number) {
        Page[] pagesArray = new Page[2];
        if (JaltetixApplication.getPageOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // getOnePage returns null outside the list, so spread 0 yields a null left slot and a
            // final half-spread yields a null right slot.
            pagesArray[0] = getOnePage(number * 2 - 1);
            pagesArray[1] = getOnePage(number * 2);
        } else {
            // Portrait fills only slot 0, and the index must lie within mPages.
            pagesArray[0] = mPages.get(number);
        }
        return pagesArray;
    }

    public int getAdapterIndexForPosition(int position) {
        return getIndexForFree(position);
    }

    public int getAdapterIndexForPage(int pageNumber) {
        int index;
        if (mIssuePayable) {
            index = getIndexForPaid(pageNumber);
        } else {
            index = getIndexForFree(pageNumber);
        }
        return index;
    }

    private int getIndexForFree(int pageNumber) {
        int result;
        if (isLandscape) {
            // Uses the cached isLandscape flag; list index 5 maps to spread 3, whose left slot is
            // 3*2-1 = 5.
            result = (int) Math.ceil(pageNumber / 2d);
        } else {
            result = pageNumber;
        }
        return result;
    }

    private int getIndexForPaid(int pageNumber) {
        int index = -1;
        // Page 0 maps to index 0; numbers outside the preview's first-to-last range, or in range
        // but not in the preview, give -1.
        if (pageNumber == 0) {
            index = getIndexForFree(0);
        } else if (pageNumber >= mPages.get(0).getNumber() && pageNumber <= mPages.get(mPages.size() - 1).getNumber()) {
            // Linear search by page number; the matching list index is then turned into a spread
            // index.
            for (int i = 0; i < mPages.size(); i++) {
                if (mPages.get(i).getNumber() == pageNumber) {
                    index = getIndexForFree(i);
                    break;
                }
            }
        }
        return index;
    }

    @Nullable
    private Page getOnePage(int pos) {
        return pos > -1 && pos < mPages.size() ? mPages.get(pos) : null;
    }

    public boolean isIssuePayable() {
        return mIssuePayable;
    }

    public ArrayList<Integer> getPreviewPages() {
        ArrayList<Integer> previewPages = new ArrayList<>();
        // Collects the number of each page held, in list order; in free mode that is every page.
        for (Page each : mPages) {
            previewPages.add(each.getNumber());
        }
        return previewPages;
    }
}
