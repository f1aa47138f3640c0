/*
 * Feeds shout box messages to a RecyclerView, one row per message, with the user name and the text
 * in two TextViews. Colors are applied once when a row holder is created, with the name in the
 * button color and the text in the text color. The font size is read from the shared FontSizeObj
 * on every bind, so a change to mFontSize shows on rows bound after it.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxMsg;

import java.util.List;

final class ShoutBoxRecyclerViewAdapter extends RecyclerView.Adapter<ShoutBoxRecyclerViewAdapter.ShoutBoxRowViewHolder> {

    /**
     * Held by reference, so changes made to the list by its owner show after a notify call.
     */
    private List<ShoutBoxMsg> mShoutBoxMsgs;
    private @ColorInt
    int mTextColor;
    private @ColorInt
    int mButtonColor;
    private FontSizeObj mFontSizeObj;

    ShoutBoxRecyclerViewAdapter(List<ShoutBoxMsg> shoutBoxMsgs, FontSizeObj fontSizeObj, @ColorInt int textColor, @ColorInt int buttonColor) {
        mShoutBoxMsgs = shoutBoxMsgs;
        mTextColor = textColor;
        mButtonColor = buttonColor;
        mFontSizeObj = fontSizeObj;
    }

    @Override
    public ShoutBoxRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoutbox_msg_row, parent, false);
        ShoutBoxRowViewHolder shoutBoxRowViewHolder = new ShoutBoxRowViewHolder(view);

        shoutBoxRowViewHolder.mUserName.setTextColor(mButtonColor);
        shoutBoxRowViewHolder.mUserMsg.setTextColor(mTextColor);
        return shoutBoxRowViewHolder;
    }

    @Override
    public void onBindViewHolder(ShoutBoxRowViewHolder holder, int position) {
        holder.mUserName.setText(mShoutBoxMsgs.get(position).getUserName());
        holder.mUserMsg.setText(mShoutBoxMsgs.get(position).getMessage());
        // Applied at bind time rather than at creation, so reused rows pick up a changed size.
        holder.mUserName.setTextSize(mFontSizeObj.mFontSize);
        holder.mUserMsg.setTextSize(mFontSizeObj.mFontSize);
    }

    @Override
    public int getItemCount() {
        return mShoutBoxMsgs.size();
    }

    /**
     * Mutable holder shared with the adapter's creator, so the size can change after the adapter
     * is built.
     */
    static class FontSizeObj {
        public float mFontSize;
    }

    static class ShoutBoxRowViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_name_textView)
        TextView mUserName;
        @BindView(R.id.user_msg_textView)
        TextView mUserMsg;

        ShoutBoxRowViewHolder(View row) {
            super(row);
            // Fills mUserName and mUserMsg through the matching ViewBinding class before
            // onCreateViewHolder sets their colors.
            ButterKnife.bind(this, row);
        }
    }
}
