/*
 * Feeds a RecyclerView grid of magazine covers with titles, where a null entry in the list stands
 * for a loading footer row. getItemViewType picks the footer type for null entries, and
 * onCreateViewHolder inflates either a progress footer or a cover item to match. Binding sizes
 * each cover from the width set by setItemDimen at a 3:4 width-to-height ratio, loads it with
 * Glide, and picks the scale type once the bitmap's shape is known. Clicks on a cover go to the
 * listener that was set before its holder was created.
 */
package com.jaltetix.adapter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.Magazine;

import java.util.ArrayList;
import java.util.List;

public class MagazineGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    private OnItemClickListener mItemClickListener;
    private List<Magazine> mMagazines;
    /**
     * Cover size in pixels applied to every item's image; both stay 0 until setItemDimen is
     * called.
     */
    private int mInitialItemWidth;
    private int mInitialItemHeight;

    public MagazineGridAdapter() {

    }

    public void setItemDimen(int itemDimen) {
        mInitialItemWidth = itemDimen;
        // Height is 4/3 of the width, computed in float and then truncated; for example 300 gives
        // 400, and 100 gives 133.
        mInitialItemHeight = (int) (mInitialItemWidth * 4 / 3f);
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null element inside the list is a footer; positions past the end, or a null list,
        // are treated as items.
        return mMagazines != null
                && position < mMagazines.size()
                && mMagazines.get(position) == null ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_magazine_item, parent, false);
            // The listener is handed over when the holder is created, so setOnItemClickListener
            // affects only holders created after the call.
            viewHolder = new MagazineViewHolder(v, mItemClickListener);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_footer, parent, false);
            viewHolder = new FooterViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MagazineViewHolder) {
            final MagazineViewHolder viewHolder = (MagazineViewHolder) holder;
            // Clears the recycled holder's previous cover before the new load starts.
            viewHolder.mViewImage.setImageResource(0);
            String cover = mMagazines.get(position).getFirstPageMr();
            String title = mMagazines.get(position).getTitle();
            // The cast assumes the image's parent in explore_magazine_item is a LinearLayout.
            LinearLayout.LayoutParams lp
                    = (LinearLayout.LayoutParams) viewHolder.mViewImage.getLayoutParams();
            lp.width = mInitialItemWidth;
            lp.height = mInitialItemHeight;
            Glide.with(holder.itemView.getContext())
                    .load(cover)
                    .asBitmap()
                    .placeholder(R.drawable.placeholder)
                    .listener(getRequestListener(viewHolder.mViewImage))
                    .fitCenter()
                    .into(viewHolder.mViewImage);
            viewHolder.mTvTitle.setText(title);
        }
    }

    @NonNull
    private RequestListener<String, Bitmap> getRequestListener(final ImageView imageView) {
        return new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                                       boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model,
                                           Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource != null) {
                    // Landscape or square covers are aligned to the end (bottom-right) of the view
                    // and portrait covers are centred; for example, a 400x300 bitmap gets FIT_END.
                    imageView.setScaleType(isResourceLandscape(resource)
                            ? ImageView.ScaleType.FIT_END
                            : ImageView.ScaleType.FIT_CENTER);
                }
                // Returning false lets Glide still set the bitmap into the view.
                return false;
            }
        };
    }

    private boolean isResourceLandscape(Bitmap resource) {
        // Equal width and height counts as landscape.
        return resource.getWidth() >= resource.getHeight();
    }

    @Override
    public int getItemCount() {
        return mMagazines == null ? 0 : mMagazines.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list object itself, not a copy, and refreshes every row.
     */
    public void setData(List<Magazine> data) {
        mMagazines = data;
        notifyDataSetChanged();
    }

    /**
     * Copies the given elements into the held list, creating an ArrayList if none is held yet; a
     * null argument just empties it.
     */
    public void setMagazines(List<Magazine> magazines) {
        if (mMagazines == null) {
            mMagazines = new ArrayList<>();
        }
        if (magazines != null) {
            mMagazines.clear();
            mMagazines.addAll(magazines);
        } else {
            mMagazines.clear();
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public static class MagazineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnItemClickListener mItemClickListener;
        private final ImageView mViewImage;
        private final TextView mTvTitle;

        public MagazineViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            mItemClickListener = itemClickListener;
            mViewImage = itemView.findViewById(R.id.view_image);
            mTvTitle = itemView.findViewById(R.id.tv_date);
            mViewImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the row's current position, which is
                // RecyclerView.NO_POSITION if the item was removed and the layout has not yet been
                // redone.
                mItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
