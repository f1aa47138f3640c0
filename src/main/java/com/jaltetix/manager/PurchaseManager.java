/*
 * Sends the purchase inventory to the remote API as a restore request and handles the reply
 * asynchronously. When the server reports "1", it shows a success toast if a context was given and
 * reloads subscription info for the account. Failures are only logged, and the caller gets no
 * result back. A single lazily created instance is shared.
 */
package com.jaltetix.manager;

import android.content.Context;
import android.widget.Toast;

import com.jaltetix.R;
import com.jaltetix.data.inapppurchase.RestorePurchase;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseManager {

    private static PurchaseManager purchaseManager;
    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager();
        }
        return purchaseManager;
    }

    public void restorePurchase(List<Purchase> inventory, Context context) {
        Call<RestorePurchase> call = new RemoteApiManager().restorePurchase(inventory);
        List<Call<RestorePurchase>> mCallList = new ArrayList<>();
        mCallList.add(call);
        call.enqueue(new Callback<RestorePurchase>() {
            @Override
            public void onResponse(Call<RestorePurchase> call, Response<RestorePurchase> response) {
                if (response != null && response.isSuccessful()) {
                    // Any restore value other than "1" counts as not restored and is ignored
                    // without logging.
                    if ("1".equals(response.body().getRestorePurchase())) {
                        // Context is optional; without it the subscription reload still runs, but
                        // no toast is shown.
                        if (context != null) {
                            Toast.makeText(context, R.string.restore_success, Toast.LENGTH_SHORT).show();
                        }
                        AccountLogin.getInstance().loadSubscriptionInfo();
                    }
                }
            }

            @Override
            public void onFailure(Call<RestorePurchase> call, Throwable t) {
                // Transport failures get no toast and no subscription reload.
                LogUtils.e("#851861 Error performing restorePurchase(): " + t.getMessage());
            }
        });
    }
}
