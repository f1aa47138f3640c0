/*
 * Holds one purchase's data unchanged. Every field is set once in the constructor and read back
 * through a getter, with no checks or conversions in between.
 */
package com.jaltetix.data;

/**
 * One Google Play purchase to register with the gateway: the item bought and the order data.
 */
public class RegInAppRequestModel {

    /**
     * All fields are final, so an instance cannot change after construction.
     */
    private final String mItemId;
    private final String mProductType;
    private final String mSubscriptionPackageId;
    private final String mProductId;
    private final String mOrderId;
    private final long mPurchaseTime;
    private final String mPurchaseToken;
    private final int mPurchaseState;
    private final int mAutoRenewable;
    private final String mPackageName;
    private final String mCurrencyFormat;

    /**
     * The constructor takes eleven values in a fixed order, and eight of them are Strings. The
     * compiler cannot catch two swapped string arguments, such as productId and orderId, so
     * callers must follow exactly the order shown here.
     */
    public RegInAppRequestModel(String itemId, String productType, String subscriptionPackageId,
                                String productId, String orderId, long purchaseTime,
                                String purchaseToken, int purchaseState, int autoRenewable,
                                String packageName, String currencyFormat) {
        mItemId = itemId;
        mProductType = productType;
        mSubscriptionPackageId = subscriptionPackageId;
        mProductId = productId;
        mOrderId = orderId;
        mPurchaseTime = purchaseTime;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
        mAutoRenewable = autoRenewable;
        mPackageName = packageName;
        mCurrencyFormat = currencyFormat;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getSubscriptionPackageId() {
        return mSubscriptionPackageId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public int getAutoRenewable() {
        return mAutoRenewable;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getCurrencyFormat() {
        return mCurrencyFormat;
    }
}
