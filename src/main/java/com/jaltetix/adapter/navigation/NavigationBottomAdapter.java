/*
 * changeItems filters the given titles through isShown and keeps only the visible strings, so rows
 * are positions in that filtered list, not title indices. The restore and custom-app flags are
 * fixed at construction. The social-login choice comes with each changeItems call, and the
 * constructor starts with it off.
 */
package com.jaltetix.adapter.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings rows of the navigation menu, from one of the five-title sets (logged out, logged
 * in, guest). Title 3 is Restore purchases, shown only while restore is available; title 0 (Change
 * password) is left out for a social login; a custom app without restore shows only titles 2 and
 * 4. The caller maps the reported row back to the title index.
 */
public class NavigationBottomAdapter extends RecyclerView.Adapter<NavigationBottomAdapter.ViewHolder> {

    private static final int TITLE_CHANGE_PASSWORD = 0;
    private static final int TITLE_RESTORE = 3;

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    private final boolean mRestoreAvailable;
    private final boolean mCustomApp;
    private final OnItemClickListener mItemClickListener;
    private final List<String> mItems = new ArrayList<>();

    public NavigationBottomAdapter(String[] titles, boolean restoreAvailable, boolean customApp,
                                   OnItemClickListener itemClickListener) {
        mRestoreAvailable = restoreAvailable;
        mCustomApp = customApp;
        mItemClickListener = itemClickListener;
        changeItems(titles, false);
    }

    public void changeItems(String[] titles, boolean isSocialLogin) {
        mItems.clear();
        for (int i = 0; i < titles.length; i++) {
            if (isShown(i, isSocialLogin)) {
                mItems.add(titles[i]);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * There are three cases. A social login hides Change password and, without restore, Restore
     * purchases. Any other login with restore available or outside a custom app hides only
     * Restore, and only when restore is unavailable. A custom app without restore keeps titles 2
     * and 4 only. A custom app with a social login falls in the first case, so it shows titles 1,
     * 2 and 4 when restore is missing.
     */
    private boolean isShown(int titleIndex, boolean isSocialLogin) {
        if (isSocialLogin) {
            return titleIndex != TITLE_CHANGE_PASSWORD && (mRestoreAvailable || titleIndex != TITLE_RESTORE);
        } else if (mRestoreAvailable || !mCustomApp) {
            return mRestoreAvailable || titleIndex != TITLE_RESTORE;
        }
        return titleIndex == 2 || titleIndex == 4;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.navigation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTitle;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // Reports the row position. With a social login and no restore, titles 1, 2, 4
                // become rows 0, 1, 2, so row 2 is title 4.
                mItemClickListener.onItemClicked(position);
            }
        }
    }
}
