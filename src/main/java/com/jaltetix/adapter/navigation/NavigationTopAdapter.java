/*
 * Row layout is computed, not stored. headerRows() is 0 or 1, firstMenuId() skips Featured in a
 * custom app, and each menu row's id is position - headerRows() + firstMenuId(). loadUser reads
 * the sign-in state from SharedPreferenceUtils at construction and on updateInfo, so the header
 * appears or disappears only then. The selected id is compared with the computed id at bind time.
 */
package com.jaltetix.adapter.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.datastorage.SharedPreferenceUtils;

/**
 * The main rows of the navigation menu: Featured (left out in a custom app), Explore and My
 * Library, below a header row with the user's name while a user or guest is signed in. Rows are
 * reported by position; the header row reports nothing. Menu ids: 0 Featured, 1 Explore, 2 My
 * Library.
 */
public class NavigationTopAdapter extends RecyclerView.Adapter<NavigationTopAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private final String[] mTitles;
    private final boolean mCustomApp;
    private boolean mHasHeader;
    private String mUserName;
    /**
     * Starts at 0, the Featured id, until setItemSelected is called.
     */
    private int mSelectedMenuId;
    private OnItemClickListener mItemClickListener;

    public NavigationTopAdapter(Context context) {
        mContext = context;
        mTitles = context.getResources().getStringArray(R.array.navigation_main_menu);
        mCustomApp = context.getResources().getBoolean(R.bool.custom_app);
        loadUser();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Highlights the row of the given menu id.
     */
    public void setItemSelected(int menuId) {
        mSelectedMenuId = menuId;
        notifyDataSetChanged();
    }

    /**
     * Reloads the signed-in user for the header row.
     */
    public void updateInfo() {
        loadUser();
        notifyDataSetChanged();
    }

    private void loadUser() {
        // A signed-in user is named by full name, or by email when no name is stored. Anyone else
        // gets the guest label, which shows only when a guest user exists.
        mHasHeader = SharedPreferenceUtils.isUserLoggedIn() || SharedPreferenceUtils.isExistsGuestUser();
        if (SharedPreferenceUtils.isUserLoggedIn()) {
            mUserName = SharedPreferenceUtils.loadStringFromPreference("FULL_NAME");
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = SharedPreferenceUtils.loadStringFromPreference("USER_EMAIL");
            }
        } else {
            mUserName = mContext.getString(R.string.menu_guest_user);
        }
    }

    private int firstMenuId() {
        // Menu id 0 is skipped in a custom app, so the first menu row is id 1.
        return mCustomApp ? 1 : 0;
    }

    private int headerRows() {
        return mHasHeader ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerRows() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_HEADER ? R.layout.navigation_header_item : R.layout.navigation_item, parent, false);
        return new ViewHolder(view, viewType == TYPE_ITEM);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            holder.mTitle.setText(mUserName);
        } else {
            // For a custom app with a header, position 1 gives 1 - 1 + 1 = 1, Explore. Without a
            // header in a normal app, position 0 is Featured.
            int menuId = position - headerRows() + firstMenuId();
            holder.mTitle.setText(mTitles[menuId]);
            holder.mTitle.setSelected(menuId == mSelectedMenuId);
        }
    }

    @Override
    public int getItemCount() {
        // One row per title except a skipped Featured, plus the header. Three titles in a custom
        // app with a header give 1 + 3 - 1 = 3.
        return headerRows() + mTitles.length - firstMenuId();
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTitle;

        /**
         * Only menu rows take clicks, so the header never reports.
         */
        ViewHolder(View itemView, boolean clickable) {
            super(itemView);
            mTitle = (TextView) itemView;
            if (clickable) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // The raw adapter position is reported, header included; the caller maps it to a
                // menu id.
                mItemClickListener.onItemClick(position);
            }
        }
    }
}
