/*
 * Holds its own copy of the issue list, plus the selected index and the remove flag; each setter
 * redraws everything. Adapter positions and list indices differ only while the flag is on.
 * toMagazineIndex maps between them and getItemCount shrinks by one. Binding and clicks both go
 * through the same mapping, so the listener always gets full-list indices.
 */
package com.jaltetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltetix.R;
import com.jaltetix.data.magazinedata.Magazine;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of issue covers under the selected issue of the cover screen. The selected issue is
 * highlighted or, when one element is to be removed, left out of the strip (it is shown large
 * above). Taps report the issue's index in the full list.
 */
public class MagazineIssueAdapter extends RecyclerView.Adapter<MagazineIssueAdapter.IssueViewHolder> {

    public interface OnIssueClickListener {
        void onIssueClicked(int positionClicked);
    }

    private final Context mContext;
    private final OnIssueClickListener mListener;
    private final List<Magazine> mMagazines = new ArrayList<>();
    private boolean mShouldRemoveOneElement;
    private int mSelectedPosition;

    public MagazineIssueAdapter(Context appContext, OnIssueClickListener listener, boolean shouldRemoveOneElement) {
        mContext = appContext;
        mListener = listener;
        mShouldRemoveOneElement = shouldRemoveOneElement;
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen; null gives an empty
     * strip.
     */
    public void setMagazines(List<Magazine> magazines) {
        mMagazines.clear();
        if (magazines != null) {
            mMagazines.addAll(magazines);
        }
        notifyDataSetChanged();
    }

    public void setSelectedMagazine(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setShouldRemoveOneElement(boolean shouldRemoveOneElement) {
        mShouldRemoveOneElement = shouldRemoveOneElement;
        notifyDataSetChanged();
    }

    /**
     * The index in the full list of the issue shown at this adapter position.
     */
    private int toMagazineIndex(int position) {
        // Positions from the selected one onward skip it. With 5 issues and issue 2 selected,
        // positions 0 to 3 map to 0, 1, 3, 4.
        return mShouldRemoveOneElement && position >= mSelectedPosition ? position + 1 : position;
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IssueViewHolder(LayoutInflater.from(mContext).inflate(R.layout.magazine_issue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IssueViewHolder holder, int position) {
        int index = toMagazineIndex(position);
        // With the selected issue left out, no row ever matches, so the highlight shows only while
        // the flag is off.
        holder.mSelected.setVisibility(index == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        Glide.with(mContext)
                .load(mMagazines.get(index).getFirstPageMr())
                .placeholder(R.drawable.placeholder)
                .fitCenter()
                .into(holder.mCover);
    }

    @Override
    public int getItemCount() {
        // The selected issue is left out only when it exists. A selection past the end, as on an
        // empty list, keeps every issue.
        boolean removeOne = mShouldRemoveOneElement && mSelectedPosition < mMagazines.size();
        return removeOne ? mMagazines.size() - 1 : mMagazines.size();
    }

    final class IssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mCover;
        private final View mSelected;

        IssueViewHolder(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mSelected = itemView.findViewById(R.id.view_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onIssueClicked(toMagazineIndex(position));
            }
        }
    }
}
