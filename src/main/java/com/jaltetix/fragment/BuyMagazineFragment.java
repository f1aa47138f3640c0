/*
 * Builds the list of offers from its arguments, buys the chosen one through Play billing and
 * registers it with the server. Rows shown by BuyMagazineAdapter (mItems) and what they sell
 * (mOffers) are filled in step, so a selected row position indexes both lists. mPendingPosition
 * carries the choice across the login page and activity recreation, and purchase waits until
 * billing setup has answered. After the server accepts a purchase, AccountLogin reloads what the
 * account owns, and onUserInfoComplete hands the bought item to the host activity.
 */
package com.jaltetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.adapter.BuyMagazineAdapter;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.data.RegInAppRequestModel;
import com.jaltetix.data.inapppurchase.Full_InAppPurchase;
import com.jaltetix.data.inapppurchase.SubscriptionItem;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.SubscriptionPackage;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.settings.DialogParentFragment;
import com.jaltetix.fragment.settings.LoginAsGuestFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.OnSubscriptionListener;
import com.jaltetix.interfaces.UserInfoLoadListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.billing.IabHelper;
import com.jaltetix.utils.billing.IabResult;
import com.jaltetix.utils.billing.Purchase;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The purchase page of SubscribeActivity: the single issue and the subscription packages of its
 * set. The chosen one is bought through Google Play, then registered with the server; the account
 * then owns it and the host opens it. A user with no account first logs in or goes on as a guest.
 */
public class BuyMagazineFragment extends DialogParentFragment implements BuyMagazineAdapter.IOnRowLayoutListener,
        IActivityCallbacks, UserInfoLoadListener {

    /**
     * Request code the purchase flow is started with; its activity result reaches mIabHelper
     * through onDelegateActivityResult.
     */
    static final int REQUEST_PURCHASE = 10001;
    /** Play's answer for an item the user already owns. */
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    /**
     * Used for every shown price and sent with each registration, whatever the device locale is.
     */
    private static final String CURRENCY = "USD";
    private static final String KEY_MAGAZINE = "magazine";
    private static final String KEY_IN_APP_PRICE = "in_app_price";
    private static final String KEY_DIRECTION = "direction_from";
    private static final String KEY_PACKAGES = "subscription_packages";
    /**
     * Stored by onSaveInstanceState and restored in onCreate, so a purchase held back for login
     * survives a recreated activity.
     */
    private static final String KEY_PENDING_POSITION = "pending_position";

    View priceLabel;
    RecyclerView recyclerView;

    private Unbinder mUnbinder;
    private ProgressViewStub mProgressViewStub;
    private BuyMagazineAdapter mAdapter;
    private Magazine mMagazine;
    private double mInAppPrice;
    private int mDirectionFrom;
    /**
     * Parallel lists: row i of the adapter shows mItems[i] and buys mOffers[i]. Both are filled
     * only in onCreate and must grow together.
     */
    private final List<SubscriptionItem> mItems = new ArrayList<>();
    private final List<Offer> mOffers = new ArrayList<>();
    private IabHelper mIabHelper;
    /** Billing setup has answered; mBillingReady tells how. */
    private boolean mBillingSetupDone;
    private boolean mBillingReady;
    /** The offer held back while the user logs in, or -1. */
    private int mPendingPosition = -1;
    /**
     * Set only after the server accepts a purchase; until then onUserInfoComplete ignores every
     * call.
     */
    private String mPurchasedProductType;

    /** What each row sells, in the adapter's order. */
    private static final class Offer {
        /**
         * Play product id; itemType is the Play item type (single purchase or subscription).
         */
        final String sku;
        final String itemType;
        final String productType;
        /**
         * Issue id for a single issue, set id for a package; packageId is "" for a single issue.
         */
        final String itemId;
        final String packageId;

        Offer(String sku, String itemType, String productType, String itemId, String packageId) {
            this.sku = sku;
            this.itemType = itemType;
            this.productType = productType;
            this.itemId = itemId;
            this.packageId = packageId;
        }
    }

    public static BuyMagazineFragment newFragment(Magazine magazine, double inAppPrice, int directionFrom,
                                                  ArrayList<SubscriptionPackage> subscriptionPackages) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_MAGAZINE, magazine);
        args.putDouble(KEY_IN_APP_PRICE, inAppPrice);
        args.putInt(KEY_DIRECTION, directionFrom);
        args.putParcelableArrayList(KEY_PACKAGES, subscriptionPackages);
        BuyMagazineFragment fragment = new BuyMagazineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The magazine is used below without a null check, so newFragment must be given one.
        mMagazine = args.getParcelable(KEY_MAGAZINE);
        mInAppPrice = args.getDouble(KEY_IN_APP_PRICE);
        mDirectionFrom = args.getInt(KEY_DIRECTION);
        if (savedInstanceState != null) {
            mPendingPosition = savedInstanceState.getInt(KEY_PENDING_POSITION, -1);
        }

        // The single-issue row exists only when the price is above zero and there is a Play
        // product id. With a price of 0, the list starts with the packages.
        if (mInAppPrice > 0 && !TextUtils.isEmpty(mMagazine.getIapProductId())) {
            mItems.add(new SubscriptionItem(getString(R.string.buy_single_issue), formatPrice(mInAppPrice)));
            mOffers.add(new Offer(mMagazine.getIapProductId(), IabHelper.ITEM_TYPE_INAPP, "magazine",
                    mMagazine.getId(), ""));
        }
        ArrayList<SubscriptionPackage> packages = args.getParcelableArrayList(KEY_PACKAGES);
        if (packages != null) {
            for (SubscriptionPackage pack : packages) {
                // Each package becomes a subscription row for the issue's set, so the server gets
                // the set id and the package id.
                mItems.add(new SubscriptionItem(pack.getName(), formatPrice(pack.getSubscriptionPrice())));
                mOffers.add(new Offer(pack.getProductId(), IabHelper.ITEM_TYPE_SUBS, "magazineSet",
                        mMagazine.getSetID(), pack.getId()));
            }
        }

        mIabHelper = JaltetixApplication.getAppComponent().getIabHelper();
        // Setup starts at once, so it can answer while the user is still choosing.
        mIabHelper.startSetup(this::onBillingSetupFinished);
    }

    final void onBillingSetupFinished(IabResult result) {
        // Set even when setup fails, so purchase can show the error instead of waiting for an
        // answer that has already come.
        mBillingSetupDone = true;
        mBillingReady = result.isSuccess();
        if (!mBillingReady) {
            LogUtils.e("Iab: Problem setting up in-app billing: " + result);
        }
        // A purchase asked for before the setup answered goes on now: this page is made anew when
        // the login page it was held back for returns to a recreated activity
        if (isAdded()) {
            continuePurchase();
        }
    }

    /**
     * The default locale sets symbol placement and digits; USD sets the currency. For example,
     * 2.99 shows as "$2.99" in a US English locale.
     */
    private static String formatPrice(double price) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(CURRENCY));
        return format.format(price);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buy_magazine_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mUnbinder = ButterKnife.bind(this, view);
        setupPageToolbar(view, R.string.buy_title);
        // The first page of SubscribeActivity: back leaves the purchase screen.
        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> getActivity().finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter for each view, so the price header lines up with the new rows
        mAdapter = new BuyMagazineAdapter(mItems, this);
        recyclerView.setAdapter(mAdapter);
        mProgressViewStub = ProgressViewStub.create((FrameLayout) view.findViewById(R.id.layout_root));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views with the view; the fields keep pointing to them until the next
        // bind.
        mUnbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PENDING_POSITION, mPendingPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper made in onCreate.
        mIabHelper.disposeWhenFinished();
    }

    @Override
    public void postPriceTextViewOffsetX(float offsetX) {
        // Skipped while the label is not bound.
        if (priceLabel != null) {
            priceLabel.setX(offsetX);
        }
    }

    void onButtonClicked(View view) {
        if (mAdapter.getSelectedItem() == null) {
            return;
        }
        // Checked before the choice is stored, so a tap without a network leaves nothing pending.
        if (!NetworkUtils.isConnected()) {
            showNoInternetDialog();
            return;
        }
        // Stored before either path, so purchase can use it now or continuePurchase can use it
        // after login.
        mPendingPosition = mAdapter.getSelectedItemPosition();
        if (SharedPreferenceUtils.isExistsUser()) {
            purchase();
        } else {
            // LoginAsGuestFragment (direction 3) comes back here through completePurchase
            flipPage(LoginAsGuestFragment.newFragment(null), "");
        }
    }

    /** The user logged in or went on as a guest: buy what was chosen before. */
    public void continuePurchase() {
        // Acts only when something is pending and there is now a user. A user who leaves the login
        // page without an account starts no purchase.
        if (mPendingPosition >= 0 && SharedPreferenceUtils.isExistsUser()) {
            purchase();
        }
    }

    private void purchase() {
        // Setup has not answered yet: the choice stays pending, and onBillingSetupFinished calls
        // continuePurchase later.
        if (!mBillingSetupDone) {
            return;
        }
        if (!mBillingReady) {
            showError(getString(R.string.billing_unavailable));
            return;
        }
        final Offer offer = mOffers.get(mPendingPosition);
        // Cleared before launching, so another continuePurchase call cannot start a second flow
        // for the same choice.
        mPendingPosition = -1;
        try {
            // The callback gets the offer captured here, so registration uses what was actually
            // bought even if the selection changes.
            mIabHelper.launchPurchaseFlow(getActivity(), offer.sku, offer.itemType, REQUEST_PURCHASE,
                    (result, purchase) -> onPurchaseFinished(offer, result, purchase), "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Only logged; mPendingPosition is already -1 at this point.
            LogUtils.e(e.getMessage());
        }
    }

    final void onPurchaseFinished(Offer offer, IabResult result, Purchase purchase) {
        // A result that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        if (result.isSuccess() && purchase != null) {
            registerPurchase(offer, purchase);
        } else if (result.getResponse() == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            // FragmentChangeActivity answers this by restoring the purchases
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("item_already_owned", 101));
            getActivity().finish();
        } else {
            LogUtils.e("Iab: purchase not completed: " + result);
            showError(getString(R.string.purchase_not_completed));
        }
    }

    private void registerPurchase(final Offer offer, Purchase purchase) {
        // The overlay stays up through registration and the account reload, until
        // onUserInfoComplete or an error hides it.
        mProgressViewStub.showProgress();
        // Ids come from the offer and the receipt details from Play. Auto-renewal is sent as 1 or
        // 0, and the currency is always USD.
        RegInAppRequestModel model = new RegInAppRequestModel(offer.itemId, offer.productType, offer.packageId,
                purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getToken(),
                purchase.getPurchaseState(), purchase.isAutoRenewing() ? 1 : 0, purchase.getPackageName(), CURRENCY);
        Call<Full_InAppPurchase> call = new RemoteApiManager().regInAppPurchase(model);
        // Kept in mCalls; onFailure stays silent for a cancelled call.
        mCalls.add(call);
        call.enqueue(new Callback<Full_InAppPurchase>() {
            @Override
            public void onResponse(Call<Full_InAppPurchase> call, Response<Full_InAppPurchase> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // What the account owns is loaded before the bought issue opens
                    mPurchasedProductType = offer.productType;
                    // Listens before loading, so onUserInfoComplete fires when the owned items
                    // arrive.
                    AccountLogin.getInstance().setLoginCompleteListener(BuyMagazineFragment.this);
                    AccountLogin.getInstance().loadSubscriptionInfo();
                } else {
                    mProgressViewStub.hideProgress();
                    showError(getString(R.string.purchase_not_registered));
                }
            }

            @Override
            public void onFailure(Call<Full_InAppPurchase> call, Throwable t) {
                if (isAdded() && !call.isCanceled()) {
                    mProgressViewStub.hideProgress();
                    showError(getString(R.string.purchase_not_registered));
                }
            }
        });
    }

    @Override
    public void onUserInfoComplete(String provider) {
        // Ignored unless this fragment registered a purchase and is still attached.
        if (!isAdded() || mPurchasedProductType == null) {
            return;
        }
        mProgressViewStub.hideProgress();
        // The host must implement OnSubscriptionListener; otherwise this cast throws.
        OnSubscriptionListener host = (OnSubscriptionListener) getActivity();
        // Direction 1: the purchase screen was opened from the reader, which reloads the issue
        if (mDirectionFrom == 1) {
            host.navigateFromReader(mPurchasedProductType);
        } else {
            // Any other direction: the host gets what it needs to open the issue, together with
            // the bought product type.
            host.navigateFromSubscription(mMagazine.getId(), mMagazine.getLayoutType(), mInAppPrice,
                    mMagazine.getSubscriptionStatus(), mMagazine.getLatestIssueState(),
                    mMagazine.getIapSubscriptionPackages(), mPurchasedProductType);
        }
    }

    @Override
    public boolean onDelegateActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the billing helper handled this result.
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
