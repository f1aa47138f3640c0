package com.jaltetix.fragment;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.billing.IabHelper;
import com.jaltetix.utils.billing.Inventory;

/**
 * Base for screens that read what the user owns on Google Play: {@link #startSetup()} sets up a new
 * billing helper, queries the inventory and hands it to {@link #onInventoryReceived(Inventory)}.
 * A failed setup or query is only logged. The helper is released with the fragment.
 */
public abstract class BillingFragment extends Fragment {

    @Nullable
    private IabHelper mIabHelper;

    protected void startSetup() {
        disposeIabHelper();
        final IabHelper helper = JaltetixApplication.getAppComponent().getIabHelper();
        mIabHelper = helper;
        helper.startSetup(result -> {
            // A helper replaced or released in the meantime reports nothing.
            if (helper != mIabHelper) {
                return;
            }
            if (result.isFailure()) {
                LogUtils.e("Iab: Problem setting up in-app billing: " + result);
                return;
            }
            try {
                helper.queryInventoryAsync((queryResult, inventory) -> {
                    if (helper != mIabHelper) {
                        return;
                    }
                    if (queryResult.isFailure()) {
                        LogUtils.e("Iab: Failed to query inventory: " + queryResult);
                    } else {
                        onInventoryReceived(inventory);
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                LogUtils.e(e.getMessage());
            }
        });
    }

    /**
     * Called on the main thread with the verified purchases the user owns.
     */
    protected abstract void onInventoryReceived(Inventory inventory);

    @Override
    public void onDestroy() {
        disposeIabHelper();
        super.onDestroy();
    }

    private void disposeIabHelper() {
        if (mIabHelper != null) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    /**
     * A billing fragment that ignores the inventory unless it overrides the hook.
     */
    public static class SimpleBillingFragment extends BillingFragment {
        @Override
        protected void onInventoryReceived(Inventory inventory) {
        }
    }
}
