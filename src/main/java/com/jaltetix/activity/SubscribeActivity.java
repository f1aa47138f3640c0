/*
 * Runs the purchase screen for one magazine. launch packs the magazine, the caller's direction
 * code and the magazine's subscription packages into the intent, optionally starting the screen
 * for a result. onCreate reads these back and places a BuyMagazineFragment into the shared
 * "settings" dialog container. Through OnSubscriptionListener the content then either opens the
 * reader or finishes with a result. Separately, restorePurchases sets up in-app billing, queries
 * owned purchases and sends them to the server, and it reloads subscription info when the server
 * reports a restore.
 */
package com.jaltetix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.constants.IntentConstants;
import com.jaltetix.data.inapppurchase.RestorePurchase;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.SubscriptionPackage;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.BuyMagazineFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.OnSubscriptionListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.billing.IabHelper;
import com.jaltetix.utils.billing.IabResult;
import com.jaltetix.utils.billing.Inventory;
import com.jaltetix.utils.billing.Purchase;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SubscribeActivity extends ParentSupportDialogActivity implements OnSubscriptionListener {
    /**
     * Request code used when launch starts this screen for a result.
     */
    public static final int REQUEST_SUBSCRIPTION = 1414;
    private RemoteApiManager remoteApiManager;
    private IabHelper mIabHelper;
    private Magazine selectedMagazine;
    /**
     * Price copied from the selected magazine when the intent is read.
     */
    private double inAppPrice;
    private int directionFrom;
    private ArrayList<SubscriptionPackage> iapSubscriptionPackages;
    private BuyMagazineFragment buyMagazineFragment;

    /**
     * Static method will start provided activity with provided params.
     *
     * @param context      Activity context.
     * @param magazine = selected magazine.
     */
    public static void launch(Context context, Magazine magazine, int directionFrom, boolean forResult) {
        final Intent paymentIntent = new Intent(context, SubscribeActivity.class);
        paymentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        paymentIntent.putExtra("SELECTED_PAID_MAGAZINE", magazine);
        paymentIntent.putExtra(IntentConstants.PAYMENT_FROM, directionFrom);
        paymentIntent.putParcelableArrayListExtra("MAGAZINE_IAP_SUBSCRIPTION_PACKAGES", magazine.getIapSubscriptionPackages());
        // With forResult the context must be an Activity, because it is cast to one to start for a
        // result.
        if (forResult) {
            ((Activity) context).startActivityForResult(paymentIntent, REQUEST_SUBSCRIPTION);
        } else {
            context.startActivity(paymentIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phones are locked to portrait; while the app still reports another orientation, onCreate
        // returns early without setting the layout or reading the intent.
        if (!DeviceMetricsUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (!JaltetixApplication.isOrientationPortrait()) {
                return;
            }
        }

        setContentView(R.layout.subscriptions_main_layout);
        handleIntent();
        if (!DeviceMetricsUtils.isTablet()) {
            // Phones show it on every create, including a recreation, since addDialogFragment
            // skips adding when a "settings" container already exists.
            displaySubscriptionFragment();
        } else {
            if (savedInstanceState == null) {
                // creates the initial subscription fragment only if the fragment is first created (no rotate changes)
                displaySubscriptionFragment();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forwards the result to the page shown inside the settings dialog (a login or the purchase)
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("settings");
        // The content is looked up in the container's child fragment manager under
        // "dialog_content"; only content implementing IActivityCallbacks receives the result.
        Fragment dialogContents = dialog.getChildFragmentManager().findFragmentByTag("dialog_content");

        if (dialogContents != null) {
            if (dialogContents instanceof IActivityCallbacks) {
                ((IActivityCallbacks) dialogContents).onDelegateActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void navigateFromReader(String terminateState) {
        // The caller that started this screen for a result gets the reader's terminate state under
        // "product_type", with RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("product_type", terminateState);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void navigateFromSubscription(String magazineId, String isTemplate, double price, String isFree,
                                         int positionInArchive, List<SubscriptionPackage> subscriptionPackages,
                                         String productType) {
        // Opens the viewer when the product type is "magazine" or the archive position is
        // non-zero. For example, type "subscription" at position 3 opens it, while at position 0
        // it only finishes. productType must be non-null, since equals is called on it.
        if (productType.equals("magazine") || positionInArchive != 0) {
            MagazineViewerActivity.launch(this, magazineId, isTemplate, price, isFree,
                    positionInArchive, subscriptionPackages, productType, false, true);
            finish();
        } else {
            finish();
        }
    }

    private void handleIntent() {
        selectedMagazine = getIntent().getParcelableExtra("SELECTED_PAID_MAGAZINE");
        inAppPrice = selectedMagazine.getInAppPrice();
        // directionFrom falls back to 2 when the extra is absent.
        directionFrom = getIntent().getIntExtra(IntentConstants.PAYMENT_FROM, 2);
        iapSubscriptionPackages = getIntent().getParcelableArrayListExtra("MAGAZINE_IAP_SUBSCRIPTION_PACKAGES");
    }

    private void displaySubscriptionFragment() {
        // A container already held in mDialogFragment is first placed back into the dialog frame.
        // The buy fragment is then handed to addDialogFragment with direction 3 and no back-stack
        // entry.
        if (mDialogFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.dialog_frame, mDialogFragment).commit();
        }
        buyMagazineFragment =
                BuyMagazineFragment.newFragment(selectedMagazine, inAppPrice, directionFrom, iapSubscriptionPackages);
        addDialogFragment(buyMagazineFragment, 3, false);
    }

    /**
     * Purchases are restored only after the billing setup has finished successfully: the inventory
     * is queried and the owned purchases are sent to the server.
     */
    //TODO: We can move inventory query logic to the billing service to keep fragment clear
    public void restorePurchases() {
        // A helper is created only once, so calling again while one exists does nothing; it lives
        // until onDestroy disposes of it.
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(this, getString(R.string.base64));
            mIabHelper.startSetup(result -> restorePurchasesSetupFinished(mIabHelper, result));
        }
    }

    private void restorePurchasesSetupFinished(IabHelper helper, IabResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            LogUtils.e("Iab: Problem setting up in-app billing: " + result);
        } else if (helper != null) {
            // Have we been disposed of in the meantime? If so, quit.

            // IAB is fully set up. Now, let's query user's purchases for processing.
            LogUtils.i("Iab: Setup successful. Querying inventory.");
            try {
                // Only one async billing operation may run at a time; if another is in progress,
                // the exception is logged and the restore stops here.
                helper.queryInventoryAsync(
                        (result1, inventory) -> restorePurchasesInventoryFinished(helper, result1, inventory));
            } catch (IabHelper.IabAsyncInProgressException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    private void restorePurchasesInventoryFinished(IabHelper helper, IabResult result, Inventory inventory) {
        LogUtils.i("Iab: Query inventory finished.");
        if (helper != null) {
            if (result.isFailure()) {
                // Handle failure state
                LogUtils.e("Iab: Failed to query inventory: " + result);
            } else {
                // Here we got purchases list for the current user from Google accounts.
                // We need to put this list to Jaltetix accounts.
                LogUtils.i("Iab: Query inventory was successful.");
                // Offline nothing is sent; the first-launch flag is set back to true instead.
                if (NetworkUtils.isConnected()) {
                    if (remoteApiManager == null) {
                        remoteApiManager = new RemoteApiManager();
                    }
                    // All owned purchases in the inventory are sent in one server call; a null or
                    // empty list sends nothing and is only logged.
                    List<Purchase> purchases = inventory.getAllPurchases();
                    if (purchases != null && !purchases.isEmpty()) {
                        Call<RestorePurchase> call = remoteApiManager.restorePurchase(purchases);
                        call.enqueue(new retrofit2.Callback<RestorePurchase>() {
                            @Override
                            public void onResponse(Call<RestorePurchase> call, Response<RestorePurchase> response) {
                                // If something was added we call loadSubscriptionInfo in order to
                                // restore purchases in application.
                                if (response != null && response.isSuccessful() && "1".equals(response.body().getRestorePurchase())) {
                                    AccountLogin.getInstance().loadSubscriptionInfo();
                                }
                            }

                            @Override
                            public void onFailure(Call<RestorePurchase> call, Throwable t) {
                                LogUtils.e("#851861 Error performing restorePurchase(): " + t.getMessage());
                            }
                        });
                    } else {
                        LogUtils.i("#841780: User tried restoring purchases, but owns no SKU.");
                    }
                } else {
                    SharedPreferenceUtils.putIsFirstTimeLaunched(true);
                    LogUtils.e("#841788: Unable to restore purchases on application first start - no internet connection");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // releases the billing helper if one was created
        if (mIabHelper != null) {
            // disposeWhenFinished defers disposal until a running async operation ends, and
            // clearing the field means a later restorePurchases would build a new helper.
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }
}
