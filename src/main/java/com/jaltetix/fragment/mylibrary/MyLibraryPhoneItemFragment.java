package com.jaltetix.fragment.mylibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetix.R;
import com.jaltetix.asynctask.LoadMyLibraryMagazinesTask;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.interfaces.LibraryLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A library tab page on a phone: the tab's issues in a list, each with its cover, its title and how
 * much of it is saved on this device. A tap opens the issue; an issue saved on this device can be
 * deleted after MyLibraryFragment's confirmation.
 */
public class MyLibraryPhoneItemFragment extends MyLibraryItemFragment implements LibraryLoadListener {

    /** A copy of the tab's list: MyLibraryFragment may hand over an unmodifiable one. */
    private final List<Magazine> mMagazines = new ArrayList<>();
    private LibraryAdapter mAdapter;
    /** The issue whose delete waits for the confirmation. */
    private Magazine mMagazineToDelete;

    public static MyLibraryPhoneItemFragment newInstance(int selectedTab) {
        return withSelectedTab(new MyLibraryPhoneItemFragment(), selectedTab);
    }

    static <T extends MyLibraryItemFragment> T withSelectedTab(T fragment, int selectedTab) {
        Bundle args = new Bundle();
        args.putInt(SELECTED_TAB, selectedTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.rv_library);
        recyclerView.setLayoutManager(createLayoutManager());
        mAdapter = new LibraryAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        mAdapter = null;
        super.onDestroyView();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Called by the pager adapter right after construction, before the view exists, and again by
     * refresh.
     */
    @Override
    public void setMagazines(List<Magazine> currentMagazines) {
        mMagazines.clear();
        if (currentMagazines != null) {
            mMagazines.addAll(currentMagazines);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateCurrentMagazineDownloadsPercent(String currentMagazineId, float percent) {
        int position = getMagazinePosByMagazineId(mMagazines, currentMagazineId);
        if (position >= 0) {
            mMagazines.get(position).setDownloadsPercent(percent);
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onPrivateMagazinePasswordCheckFail() {
        // The password page tells the user; the list stays as it is.
    }

    /**
     * Reloads the tab from what is saved on this device now (an issue opened from the list since,
     * its saved share). The all-issues tab merges the saved issues into the list it shows.
     */
    @Override
    public void refresh() {
        new LoadMyLibraryMagazinesTask(isAllMagazines() ? new ArrayList<>(mMagazines) : null, selectedTab)
                .addLibraryLoadListener(this)
                .execute();
    }

    @Override
    public void updateMagazines(List<Magazine> allMagazines, Set<String> onThisDeviceIds) {
        setMagazines(allMagazines);
    }

    @Override
    public void updateOnThisDeviceMagazines(List<Magazine> magazinesOnThisDevice, Set<String> onThisDeviceIds) {
        setMagazines(magazinesOnThisDevice);
    }

    /**
     * The delete was confirmed: the XML and images leave the device. It leaves the list on
     * the on-this-device tab, and on the all-issues tab when it is not in the account's library
     * (removable); otherwise it stays there, no longer saved.
     */
    @Override
    public void itemDeleteConfirmed() {
        final Magazine magazine = mMagazineToDelete;
        mMagazineToDelete = null;
        if (magazine == null) {
            return;
        }
        if (mOnLibraryItemActionListener != null) {
            mOnLibraryItemActionListener.showProgress();
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                magazineResourceManager.removeMagazine(magazine.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                int position = getMagazinePosByMagazineId(mMagazines, magazine.getId());
                if (position >= 0) {
                    if (isOnThisDevice() || mMagazines.get(position).isRemovable()) {
                        mMagazines.remove(position);
                    } else {
                        mMagazines.get(position).setDownloadsPercent(0);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (mOnLibraryItemActionListener != null) {
                    mOnLibraryItemActionListener.hideProgress();
                }
            }
        }.execute();
    }

    private void onDeleteClicked(Magazine magazine) {
        if (mOnLibraryItemActionListener != null) {
            mMagazineToDelete = magazine;
            mOnLibraryItemActionListener.onDeleteMagazineClicked();
        }
    }

    private class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.library_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Magazine magazine = mMagazines.get(position);
            holder.mTvTitle.setText(magazine.getTitle());
            Glide.with(holder.itemView.getContext())
                    .load(magazine.getFirstPageMr())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.mIvCover);
            // Only an issue saved on this device shows its saved share and can be deleted.
            boolean onThisDevice = mOnThisDeviceIds.contains(magazine.getId());
            holder.mTvPercent.setVisibility(onThisDevice ? View.VISIBLE : View.GONE);
            holder.mTvPercent.setText(getString(R.string.library_download_percent,
                    (int) Math.min(100, magazine.getDownloadsPercent())));
            holder.mBtnDelete.setVisibility(onThisDevice ? View.VISIBLE : View.GONE);
            holder.mBtnDelete.setOnClickListener(v -> onDeleteClicked(magazine));
            holder.itemView.setOnClickListener(v -> readMagazine(magazine, selectedTab));
        }

        @Override
        public int getItemCount() {
            return mMagazines.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView mIvCover;
            final TextView mTvTitle;
            final TextView mTvPercent;
            final View mBtnDelete;

            ViewHolder(View itemView) {
                super(itemView);
                mIvCover = itemView.findViewById(R.id.iv_cover);
                mTvTitle = itemView.findViewById(R.id.tv_title);
                mTvPercent = itemView.findViewById(R.id.tv_download_percent);
                mBtnDelete = itemView.findViewById(R.id.btn_delete);
            }
        }
    }
}
