/*
 * Feeds a RecyclerView of magazine page thumbnails arranged in rows; a row shows either one page
 * (the cover, a back page, or every page in single_spread layout) or a pair of facing pages. The
 * setters must run before binding: setLayoutType first, then setMagazineSize and setItemSize,
 * which fixes the thumbnail size, plus setMagazineInfo and, optionally, setPreviewPagePositions.
 * getItemViewType picks the row shape from position, page-count parity and layout. bindSingle and
 * bindDouble turn the position into page indices, set labels, selection highlights and tags, and
 * load thumbnails through gDisplayImage. Clicks travel from the holders to the OnItemClickListener
 * with the adapter position.
 */
package com.jaltetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.MagazineSize;
import com.jaltetix.glide.models.GlideImage;
import com.jaltetix.utils.MagazineUtils;
import com.jaltetix.utils.UrlParserUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SINGLE = 0;
    private static final int VIEW_TYPE_DOUBLE = 1;

    /**
     * Pixel size of one page thumbnail, computed once by initScaleBmpSize; double rows use twice
     * the width.
     */
    private int scaleBmpHeight, scaleBmpWidth;

    private int mCount;
    private int columnCount;
    private int magazineWidth, magazineHeight;
    /**
     * Decides the last row's shape: even counts end with a single back row, odd counts end with a
     * double row whose right slot is labelled as the back.
     */
    private boolean evenNumberOfPages;
    private int displayWidth;

    private final String mCoverString, mBackString, mHyphen2xPlaceholder;
    private final int mItemPadding;

    private boolean isPreview;
    private boolean isMagazineDoubleSpread;

    /**
     * mSelectedIndex is compared with adapter positions; only the parity of mSelectedPosition is
     * used, to pick the left or right highlight in portrait.
     */
    private int mSelectedIndex, mSelectedPosition;
    private boolean mIsFromLandscape;

    private OnItemClickListener mItemClickListener;
    private String layoutType, magazineId;
    private long lastModified;
    private List<Integer> previewPagePositions;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * count is the number of rows returned by getItemCount, not the number of pages.
     */
    public NumberedAdapter(Context context, int count, boolean isEven) {
        this.mCount = count;
        this.evenNumberOfPages = isEven;
        displayWidth = DeviceMetricsUtils.getDisplayWidth();
        mCoverString = context.getResources().getString(R.string.magazine_cover);
        mBackString = context.getResources().getString(R.string.magazine_back);
        mHyphen2xPlaceholder = context.getResources().getString(R.string.placeholder_hyphenX2);
        mItemPadding = context.getResources().getDimensionPixelSize(R.dimen.redesign_thumbnail_margin);
    }

    /**
     * Needs layoutType set (else NullPointerException) and columnCount above zero (else division
     * by zero). It also reads magazineWidth and magazineHeight, so setMagazineSize must come
     * first. Example: display 1080, 2 columns, padding 10 leaves 1040; double_spread divides by 4,
     * giving 260 wide and 346 high (260*4/3 truncated), while another layout divides by 2, giving
     * 520 by 693.
     */
    private void initScaleBmpSize() {
        // Only the exact value double_spread divides by twice the columns here, while
        // setLayoutType counts every value other than single_spread as double spread.
        int scaleBmpWidth = (displayWidth - columnCount * 2 * mItemPadding) / (layoutType.equals("double_spread") ? (columnCount * 2) : columnCount);
        int scaleBmpHeight = (int) (scaleBmpWidth * 4 / 3f);

        // The size is fixed by the first call that yields non-zero values; later setItemSize calls
        // update columnCount but leave the thumbnail size unchanged.
        if (this.scaleBmpHeight == 0 || this.scaleBmpWidth == 0) {
            MagazineSize magazineSize = MagazineUtils.getMagazineOptimalSize(scaleBmpWidth, scaleBmpHeight, magazineWidth,
                    magazineHeight, true);

            this.scaleBmpWidth = magazineSize.getMagazineWidth();
            this.scaleBmpHeight = magazineSize.getMagazineHeight();
        }
    }

    public void setItemSize(int columnCount) {
        this.columnCount = columnCount;
        initScaleBmpSize();
    }

    /**
     * Both values go into every thumbnail URL, so set them before binding.
     */
    public void setMagazineInfo(String magazineId, long lastModified) {
        this.magazineId = magazineId;
        this.lastModified = lastModified;
    }

    /**
     * Must come before setItemSize and any binding, which read layoutType.
     */
    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
        isMagazineDoubleSpread = !layoutType.equals("single_spread");
    }

    public void setMagazineSize(int magazineWidth, int magazineHeight) {
        this.magazineWidth = magazineWidth;
        this.magazineHeight = magazineHeight;
    }

    /**
     * A null list is ignored. A non-null one is appended to any earlier list and turns preview
     * mode on, with no way to turn it off; the list maps row-derived indices to real page numbers.
     */
    public void setPreviewPagePositions(List<Integer> previewPagePositions) {
        if (previewPagePositions != null) {
            if (this.previewPagePositions == null) {
                this.previewPagePositions = new ArrayList<>();
            }
            this.previewPagePositions.addAll(previewPagePositions);
            isPreview = true;
        }
    }

    public void setSelectedPos(int selectedIndex, int selectedPosition, boolean isFromLandscape) {
        this.mSelectedIndex = selectedIndex;
        this.mSelectedPosition = selectedPosition;
        this.mIsFromLandscape = isFromLandscape;
    }

    /**
     * Example, even count 4 in a double spread: rows 0 and 3 are single, rows 1 and 2 double. With
     * an odd count, position mCount lies past the last row, so only row 0 is single and the last
     * row is a double.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (evenNumberOfPages) {
            viewType = (position == 0 || position == mCount - 1 || layoutType.equals("single_spread")) ? VIEW_TYPE_SINGLE : VIEW_TYPE_DOUBLE;
        } else {
            viewType = (position == 0 || position == mCount || layoutType.equals("single_spread")) ? VIEW_TYPE_SINGLE : VIEW_TYPE_DOUBLE;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_SINGLE:
                view = inflater.inflate(R.layout.single_page_layout, parent, false);
                viewHolder = new ViewHolderSingle(view, mItemClickListener);
                break;
            case VIEW_TYPE_DOUBLE:
                view = inflater.inflate(R.layout.double_page_layout, parent, false);
                viewHolder = new ViewHolderDouble(view, mItemClickListener);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_SINGLE:
                bindSingle(holder, position);
                break;
            case VIEW_TYPE_DOUBLE:
                bindDouble(holder, position);
                break;
            default:
                break;
        }

    }

    private void bindSingle(RecyclerView.ViewHolder holder, int position) {
        int singleIndex = position, previewSingleIndex = 0;
        ViewHolderSingle viewHolder = (ViewHolderSingle) holder;

        setSingleLayoutParams(viewHolder);

        // Selection compares the adapter position, not the page index.
        if (mSelectedIndex == position) {
            viewHolder.mSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSelectedLayout.setVisibility(View.GONE);
        }

        int lastPage = mCount - 1;
        if (position == 0) {
            viewHolder.mTvPageNumber.setText(mCoverString);
        } else if (position == lastPage) {
            // In a double spread the lone back page follows the spreads, so its page index is
            // position * 2 - 1. Example: with mCount 5, position 4 gives index 7.
            singleIndex = isMagazineDoubleSpread ? position * 2 - 1 : position;
            if (isPreview) {
                // previewPagePositions must hold at least singleIndex + 1 entries or get throws;
                // the label is the real page plus one.
                previewSingleIndex = previewPagePositions.get(singleIndex);
                int pageNumber = previewSingleIndex + 1;
                viewHolder.mTvPageNumber.setText(String.format(Locale.getDefault(), mHyphen2xPlaceholder, pageNumber));
            } else {
                viewHolder.mTvPageNumber.setText(mBackString);
            }
        } else {
            // Middle single rows occur only in single_spread layout, where row and page coincide,
            // so the label is position + 1.
            int pageNumber = position + 1;
            viewHolder.mTvPageNumber.setText(String.format(Locale.getDefault(), mHyphen2xPlaceholder, pageNumber));
        }

        // The tag carries the page index, which a click listener can read from the clicked view,
        // since it is given only the adapter position.
        viewHolder.mItemLayout.setTag(singleIndex);

        // True for the cover, middle rows and the last row in single spread, and these use
        // singleIndex even in preview mode; only a double-spread back row past position 1 reaches
        // the next branch.
        if (position == singleIndex) {
            String singleUrl = UrlParserUtils.thumbnailUrlParser(magazineId, singleIndex, lastModified);
            gDisplayImage(new GlideImage(singleUrl, magazineId), viewHolder.mIvSmallPage);
        } else if (position == lastPage) {
            String singleUrl;
            if (isPreview) {
                singleUrl = UrlParserUtils.thumbnailUrlParser(magazineId, previewSingleIndex, lastModified);
            } else {
                int singlePosition = position;
                if (isMagazineDoubleSpread) {
                    singlePosition = position * 2 - 1;
                }
                singleUrl = UrlParserUtils.thumbnailUrlParser(magazineId, singlePosition, lastModified);
            }
            gDisplayImage(new GlideImage(singleUrl, magazineId), viewHolder.mIvSmallPage);

        }

        // Single-spread rows stretch the item to fill its cell by replacing its layout params.
        if (!isMagazineDoubleSpread) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            viewHolder.mItemLayout.setLayoutParams(params);
        }
    }

    private void bindDouble(RecyclerView.ViewHolder holder, int position) {
        // Row p shows page indices 2p-1 and 2p, the cover being index 0 on row 0. Example: row 2
        // shows indices 3 and 4, labelled 4 and 5 outside preview.
        int doubleIndex = position * 2;
        int previewDoubleIndex1 = 0, previewDoubleIndex2 = 0;

        // The preview list must hold at least doubleIndex + 1 entries or get throws.
        if (isPreview) {
            previewDoubleIndex1 = previewPagePositions.get(doubleIndex - 1);
            previewDoubleIndex2 = previewPagePositions.get(doubleIndex);
        }
        ViewHolderDouble viewHolder = (ViewHolderDouble) holder;

        setDoubleLayoutParams(viewHolder);

        View leftSelectedView = viewHolder.mSelectedLeftLayout;
        View rightSelectedView = viewHolder.mSelectedRightLayout;
        View layoutSelectedDouble = viewHolder.mSelectedDoubleLayout;

        // All highlights are reset first because a recycled holder may still show a previous row's
        // selection.
        leftSelectedView.setVisibility(View.GONE);
        rightSelectedView.setVisibility(View.GONE);
        layoutSelectedDouble.setVisibility(View.GONE);

        if (mSelectedIndex == position) {

            if (!JaltetixApplication.isOrientationPortrait()) {
                layoutSelectedDouble.setVisibility(View.VISIBLE);
            } else {
                // Example: mSelectedPosition 2 gives 3, which is odd, so the right page is
                // highlighted unless the selection came from landscape; mSelectedPosition 1 gives
                // 2 and highlights the left.
                if ((mSelectedPosition + 1) % 2 != 0 && !mIsFromLandscape) {
                    rightSelectedView.setVisibility(View.VISIBLE);
                } else {
                    leftSelectedView.setVisibility(View.VISIBLE);
                }
            }
        }

        viewHolder.mItem1Layout.setTag(doubleIndex - 1);
        viewHolder.mItem2Layout.setTag(doubleIndex);

        String doubleUrl1;
        String doubleUrl2;

        if (isPreview) {
            viewHolder.mTvPageNumber1.setText(String.format(Locale.getDefault(), mHyphen2xPlaceholder, previewDoubleIndex1 + 1));
            // Only the last row of an odd count labels its right slot as the back; its thumbnail
            // still loads for index doubleIndex.
            if (evenNumberOfPages || (!evenNumberOfPages && position < mCount - 1)) {
                viewHolder.mTvPageNumber2.setText(String.format(Locale.getDefault(), mHyphen2xPlaceholder, previewDoubleIndex2 + 1));
            } else {
                viewHolder.mTvPageNumber2.setText(mBackString);
            }
            doubleUrl1 = UrlParserUtils.thumbnailUrlParser(magazineId, previewDoubleIndex1, lastModified);
            doubleUrl2 = UrlParserUtils.thumbnailUrlParser(magazineId, previewDoubleIndex2, lastModified);
        } else {
            viewHolder.mTvPageNumber1.setText(String.format(Locale.getDefault(), mHyphen2xPlaceholder, doubleIndex));
            if (evenNumberOfPages || (!evenNumberOfPages && position < mCount - 1)) {
                viewHolder.mTvPageNumber2.setText(String.format(Locale.getDefault(), mHyphen2xPlaceholder, doubleIndex + 1));
            } else {
                viewHolder.mTvPageNumber2.setText(mBackString);
            }
            doubleUrl1 = UrlParserUtils.thumbnailUrlParser(magazineId, doubleIndex - 1, lastModified);
            doubleUrl2 = UrlParserUtils.thumbnailUrlParser(magazineId, doubleIndex, lastModified);

        }

        gDisplayImage(new GlideImage(doubleUrl1, magazineId), viewHolder.mIvSmallPage1);

        gDisplayImage(new GlideImage(doubleUrl2, magazineId), viewHolder.mIvSmallPage2);

        // Fresh RelativeLayout params replace the left highlight's own, so on every bind it spans
        // the whole spread and loses any layout rules it had, whatever the orientation.
        leftSelectedView.setLayoutParams(new RelativeLayout.LayoutParams(scaleBmpWidth * 2, scaleBmpHeight));
    }

    /**
     * Edits the existing params objects in place; both views must sit in a RelativeLayout, or the
     * cast throws ClassCastException.
     */
    private void setSingleLayoutParams(ViewHolderSingle viewHolderSingle) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolderSingle.mIvSmallPage.getLayoutParams();
        params.width = scaleBmpWidth;
        params.height = scaleBmpHeight;

        params = (RelativeLayout.LayoutParams) viewHolderSingle.mSelectedLayout.getLayoutParams();
        params.width = scaleBmpWidth;
        params.height = scaleBmpHeight;
    }

    private void setDoubleLayoutParams(ViewHolderDouble viewHolderDouble) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolderDouble.mCoversLayout.getLayoutParams();
        params.width = scaleBmpWidth * 2;
        params.height = scaleBmpHeight;

        params = (RelativeLayout.LayoutParams) viewHolderDouble.mSelectedLeftLayout.getLayoutParams();
        RelativeLayout.LayoutParams paramsDouble = (RelativeLayout.LayoutParams) viewHolderDouble.mSelectedDoubleLayout.getLayoutParams();

        // Portrait sizes the left highlight and landscape the double highlight; the other keeps
        // its earlier size.
        params = JaltetixApplication.isOrientationPortrait() ? params : paramsDouble;

        params.width = scaleBmpWidth * 2;
        params.height = scaleBmpHeight;

        // Only the width of the numbers row is set, and its parent must be a LinearLayout for the
        // cast.
        LinearLayout.LayoutParams paramsLinear = (LinearLayout.LayoutParams) viewHolderDouble.mNumbersLayout.getLayoutParams();
        paramsLinear.width = scaleBmpWidth * 2;

    }

    static class ViewHolderSingle extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.layout_item)
        RelativeLayout mItemLayout;
        @BindView(R.id.tv_page_number)
        TextView mTvPageNumber;
        @BindView(R.id.iv_small_page)
        ImageView mIvSmallPage;
        @BindView(R.id.layout_selected)
        View mSelectedLayout;

        /**
         * Captured when the holder is created, so a listener set on the adapter afterwards never
         * reaches existing holders.
         */
        private final OnItemClickListener mItemClickListener;


        ViewHolderSingle(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.mItemClickListener = itemClickListener;
        }

        /**
         * Passes the adapter position; the clicked view's tag holds the page index set in
         * bindSingle.
         */
        @OnClick(R.id.layout_item)
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    static class ViewHolderDouble extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_number)
        LinearLayout mNumbersLayout;

        @BindView(R.id.layout_covers)
        LinearLayout mCoversLayout;

        @BindView(R.id.layout_item1)
        RelativeLayout mItem1Layout;

        @BindView(R.id.layout_item2)
        RelativeLayout mItem2Layout;
        @BindView(R.id.tv_page_number_1)
        TextView mTvPageNumber1;
        @BindView(R.id.tv_page_number_2)
        TextView mTvPageNumber2;
        @BindView(R.id.iv_small_page_1)
        ImageView mIvSmallPage1;
        @BindView(R.id.iv_small_page_2)
        ImageView mIvSmallPage2;

        @BindView(R.id.layout_selected_left)
        View mSelectedLeftLayout;
        @BindView(R.id.layout_selected_right)
        View mSelectedRightLayout;
        @BindView(R.id.layout_selected_double)
        View mSelectedDoubleLayout;
        private final OnItemClickListener mItemClickListener;

        ViewHolderDouble(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.mItemClickListener = itemClickListener;
        }

        /**
         * Both slots report the same adapter position; the listener tells left from right by the
         * view or its tag.
         */
        @OnClick({R.id.layout_item1, R.id.layout_item2})
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    /**
     * Loads with the application context, so requests are not tied to an activity's lifecycle;
     * skipMemoryCache(false) keeps Glide's memory cache in use.
     */
    private void gDisplayImage(GlideImage glideImage, ImageView imageView) {
        Glide.with(JaltetixApplication.getContext())
                .load(glideImage).skipMemoryCache(false)
                .into(imageView);
    }
}
