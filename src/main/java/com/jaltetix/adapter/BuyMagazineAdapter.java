/*
 * Shows subscription options as RecyclerView rows with a single choice. onBindViewHolder fills
 * each row's name and price and checks only the radio button of the row at mSelectedPosition.
 * Tapping a row, or checking its button, calls checkRadioButton, which stores the new index and
 * posts notifyDataSetChanged so every row is rebound with the new check state. getSelectedItem and
 * getSelectedItemPosition read that same index. After the first bound row is laid out, the price
 * label's x position is reported once to the optional IOnRowLayoutListener.
 */
package com.jaltetix.adapter;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltetix.R;
import com.jaltetix.data.inapppurchase.SubscriptionItem;
import com.jaltetix.utils.DrawableUtils;

import java.util.List;

public class BuyMagazineAdapter extends RecyclerView.Adapter<BuyMagazineAdapter.ViewHolder> {

    private List<SubscriptionItem> mSubscriptionItems;

    @Nullable
    IOnRowLayoutListener mOnRowLayoutListener;

    private boolean mHasPostedPriceTextViewPosition;
    /**
     * Index into mSubscriptionItems of the chosen row; it starts at 0, so the first item counts as
     * selected until the user picks another.
     */
    private int mSelectedPosition;

    public interface IOnRowLayoutListener {
        void postPriceTextViewOffsetX(float offsetX);
    }

    public BuyMagazineAdapter(List<SubscriptionItem> subscriptionItems, @Nullable IOnRowLayoutListener onRowLayoutListener) {
        mOnRowLayoutListener = onRowLayoutListener;
        mSubscriptionItems = subscriptionItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_type, parent, false);
        return new BuyMagazineAdapter.ViewHolder(v);
    }

    private SubscriptionItem getItem(int position) {
        return mSubscriptionItems.get(position);
    }

    @Nullable
    public SubscriptionItem getSelectedItem() {
        // Null only when the list is empty; otherwise the item at the stored index, which is 0
        // until a row is chosen.
        return mSubscriptionItems.isEmpty() ? null : mSubscriptionItems.get(mSelectedPosition);
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // Takes the holder's current adapter position instead of pos and captures it in the
        // listeners below, so a click selects the row that this bind showed.
        final int position = holder.getAdapterPosition();
        SubscriptionItem currentItem = getItem(position);
        holder.durationName.setText(currentItem.getName());
        holder.price.setText(currentItem.getPriceWithSymbol());
        holder.radioButton.setButtonDrawable(DrawableUtils.getDrawable(holder.itemView.getContext(), R.drawable.selector_checkbox));
        // Each bind sets the checked state from mSelectedPosition, so after a refresh only the
        // selected row shows as checked. The previous bind's listener is dropped first, so it
        // cannot select the row this holder showed before.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(position == mSelectedPosition);

        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    checkRadioButton(position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRadioButton(position);
            }
        });

        // Report the price column offset only once, after the first row is laid out
        if (!mHasPostedPriceTextViewPosition) {
            mHasPostedPriceTextViewPosition = true;

            holder.price.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself at once, so the offset comes only from the first
                    // layout pass.
                    holder.price.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mOnRowLayoutListener != null) {
                        // getX is the label's left edge relative to its parent row, in pixels.
                        mOnRowLayoutListener.postPriceTextViewOffsetX(holder.price.getX());
                    }
                }
            });
        }
    }

    private void checkRadioButton(int position) {
        // Choosing the row that is already selected does nothing, so no refresh is posted.
        if (mSelectedPosition != position) {
            mSelectedPosition = position;
            // Posting runs notifyDataSetChanged only after the current click or check callback has
            // returned, not while a row is still handling the event; new Handler() attaches to the
            // calling thread's looper, here the main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mSubscriptionItems == null ? 0 : mSubscriptionItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.checkbox_subscription)
        AppCompatRadioButton radioButton;

        @BindView(R.id.tv_duration)
        TextView durationName;

        @BindView(R.id.tv_price)
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
