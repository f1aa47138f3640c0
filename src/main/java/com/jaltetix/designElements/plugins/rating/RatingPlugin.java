/*
 * Shows a row of stars for a rating plugin, loads the current average and voting permission from
 * the remote API, and lets the user submit a vote after confirming in a dialog. A star click
 * stores the chosen value and opens a prompt dialog. Approving it sends the vote, and a successful
 * vote reloads the average. Cancelling or dismissing the dialog resets the value to 0. Pending
 * requests are cancelled when the element becomes invisible or the view detaches, and the two
 * callback fields are nulled while detached so no new requests are enqueued.
 */
package com.jaltetix.designElements.plugins.rating;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginRequestResult;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingData;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingDataObj;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingRequestResult;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.ResizableElement;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RatingPlugin extends ResizableElement implements View.OnClickListener, MessageDialogFragment.OnPromptDialogListener, MessageDialogFragment.OnDismissDialogListener {
    private RatingPluginView mRatingPluginView;
    private RatingData mRatingData;
    private int mRateValue;

    private WeakReference<Call<RatingRequestResult>> mGetRatesCallWeakReference;
    private WeakReference<Call<PluginRequestResult>> mRateCallWeakReference;
    /**
     * On a successful vote, shows a toast and reloads the rating so the stars show the new average
     * and the server's current canBeVoted flag.
     */
    private Callback<PluginRequestResult> rateCallback = new Callback<PluginRequestResult>() {
        @Override
        public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {
            // A missing response, a missing body or isSuccess() false are all treated as a
            // connection problem.
            if (response == null || response.body() == null || !response.body().isSuccess()) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                return;
            }
            Toast.makeText(getContext(), getResources().getString(R.string.plugin_rate_success), Toast.LENGTH_SHORT).show();
            getRatingData();
        }

        @Override
        public void onFailure(Call<PluginRequestResult> call, Throwable t) {
            String errorMessage = t.getMessage();
            LogUtils.e("Error Rating Plugin SendRate Response: " + errorMessage);
            // A call cancelled by clear() also ends here; comparing the message with "Canceled"
            // keeps that case from showing the no-connection prompt.
            if (!"Canceled".equals(errorMessage)) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            }
        }
    };

    private Callback<RatingRequestResult> getRatingCallBack = new Callback<RatingRequestResult>() {
        @Override
        public void onResponse(Call<RatingRequestResult> call, Response<RatingRequestResult> response) {
            if (response == null || response.body() == null || !response.body().isSuccess()) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                return;
            }

            RatingRequestResult.Data responseData = response.body().data;
            // An empty or missing average counts as 0, and updateStars then leaves every star
            // unfilled.
            if (responseData != null) {
                float averageValue = 0;
                if (!TextUtils.isEmpty(responseData.average)) {
                    averageValue = Float.parseFloat(responseData.average);
                }
                mRatingPluginView.updateStars(averageValue, responseData.canBeVoted);
            }
        }

        @Override
        public void onFailure(Call<RatingRequestResult> call, Throwable t) {
            String errorMessage = t.getMessage();
            LogUtils.e("Error Rating Plugin GetRate Response: " + errorMessage);

            if (!"Canceled".equals(errorMessage)) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            }
        }
    };

    /**
     * Always throws after calling super, so instances must be built with the three-argument
     * constructor.
     */
    public RatingPlugin(Context context) throws Exception {
        super(context);
        throw new Exception("Must be called RatingPlugin another constructor with additional parameters");
    }

    public RatingPlugin(@NonNull Context context, @NonNull RatingData ratingData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, ratingData, sizeDetailBox);
        mRatingData = ratingData;
        // Picks up a value chosen before the element was recreated; init() uses a non-zero value
        // to reconnect an open confirmation dialog.
        mRateValue = mRatingData.getRatedValue();
        init();
    }

    @Override
    public void onClick(View view) {
        // Star indexes start at 1, so mRateValue is 1 to the star count here; the value is stored
        // in mRatingData before the prompt so it outlives recreation.
        RatingPluginStarView starView = (RatingPluginStarView) view;

        mRateValue = starView.getIndex();
        mRatingData.setRatedValue(mRateValue);
        String description = "";
        // For example, index 1 uses the singular text, while index 3 formats the plural text with
        // 3.
        if (mRateValue == 1) {
            description = getResources().getString(R.string.plugin_rate_message_single);
        } else {
            description = String.format(getResources().getString(R.string.plugin_rate_message_multiple), mRateValue);
        }

        showMessageDialog(MessageDialogFragment.TYPE_PROMPT, description, 0);
    }

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
        if (toIsVisible) {
            // Stars are added only when the row is empty, so repeated visibility changes do not
            // duplicate them; the rating is refetched on each change to visible.
            if (mRatingPluginView.getChildCount() == 0) {
                mRatingPluginView.addStars(mRatingData.getPluginDataObj().maxValue);
            }
            getRatingData();
        } else {
            clear();
        }
    }

    public void onDialogApproved() {
        sendRateRequest();
    }

    /**
     * Dismissing or cancelling clears the stored value so a later init() does not reconnect to a
     * dialog.
     */
    public void onDialogDismissed() {
        mRateValue = 0;
        mRatingData.setRatedValue(mRateValue);
    }

    @Override
    public void onDialogCanceled() {
        mRateValue = 0;
        mRatingData.setRatedValue(mRateValue);
    }

    private void init() {

        // Requires the context to be a FragmentActivity whenever a non-zero rated value was
        // restored.
        if (mRateValue > 0) {
            // find existing confirm dialog fragment from activity
            MessageDialogFragment.refreshMessageDialogFragmentListener(((FragmentActivity) getContext()), this, null);
        }

        RatingDataObj ratingDataObj = mRatingData.getPluginDataObj();

        int starCount = ratingDataObj.maxValue;
        int starFillColor = resolveColor(ratingDataObj.color);

        mRatingPluginView = new RatingPluginView(getContext(), starCount, starFillColor);
        mRatingPluginView.setOnStarClickListener(this);

        addView(mRatingPluginView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Keeps the original callbacks in locals so reattaching can restore fields that detaching
        // nulled.
        final Callback<RatingRequestResult> ratingCallback = getRatingCallBack;
        final Callback<PluginRequestResult> voteCallback = rateCallback;
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                getRatingCallBack = ratingCallback;
                rateCallback = voteCallback;
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                clear();
                // With the callbacks nulled, getRatingData() and sendRateRequest() stop enqueuing
                // new calls until the view is attached again.
                getRatingCallBack = null;
                rateCallback = null;
            }
        });
    }

    /**
     * A title of 0 gives an empty title; this object is both prompt and dismiss listener, so Yes
     * leads to sendRateRequest() and cancel or dismiss resets the value.
     */
    private void showMessageDialog(int dialogType, String description, @StringRes int title) {
        new MessageDialogFragment()
                .setDialogType(dialogType)
                .setTitle(title != 0 ? getContext().getString(title) : "")
                .setDescription(description)
                .showDialog(mSizeDetailBox.getDesignElementCallback().getPageFragmentManager())
                .setFirstButtonText(getContext().getString(R.string.cancel))
                .setSecondButtonText(getContext().getString(R.string.yes))
                .setOnPromptDialogListener(this)
                .setOnDismissDialogListener(this);
    }

    private void getRatingData() {
        // The request argument is only the plugin id; each call builds a new Call object.
        String arguments = String.format("%s", mRatingData.getPluginId());
        Call<RatingRequestResult> getRatesCall = new RemoteApiManager().getRateData(mRatingData.getID(), mRatingData.getLink(), arguments);

        // The call is kept only weakly, so clear() can cancel it only while something else still
        // references it.
        if (!getRatesCall.isExecuted() && getRatingCallBack != null) {
            getRatesCall.enqueue(getRatingCallBack);
        }
        mGetRatesCallWeakReference = new WeakReference<>(getRatesCall);
    }

    private void sendRateRequest() {
        // Sends the plugin id and the chosen value, for example id 7 and value 4 give "7, 4".
        String arguments = String.format("%s, %s", mRatingData.getPluginId(), mRateValue);
        Call<PluginRequestResult> sendRate = new RemoteApiManager().sendRate(mRatingData.getID(), mRatingData.getLink(), arguments);

        if (!sendRate.isExecuted() && rateCallback != null) {
            sendRate.enqueue(rateCallback);
        }
        mRateCallWeakReference = new WeakReference<>(sendRate);
    }

    /**
     * Cancels any pending fetch and vote and drops both references, so calling it again does
     * nothing.
     */
    private void clear() {
        if (mGetRatesCallWeakReference != null) {
            Call<RatingRequestResult> getRatesCall = mGetRatesCallWeakReference.get();

            if (getRatesCall != null) {
                getRatesCall.cancel();
            }
            mGetRatesCallWeakReference = null;
        }

        if (mRateCallWeakReference != null) {
            Call<PluginRequestResult> rateCall = mRateCallWeakReference.get();

            if (rateCall != null) {
                rateCall.cancel();
            }

            mRateCallWeakReference = null;
        }
    }
}
