/*
 * Parses one purchase's JSON into fixed fields that the getters return unchanged. The constructor
 * is package-private, so only code in the billing package builds instances, and no field changes
 * after construction.
 */
package com.jaltetix.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it: the signed purchase data (JSON) of an in-app item or a
 * subscription.
 */
public class Purchase {

    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mToken;
    private final boolean mIsAutoRenewing;

    /**
     * Malformed JSON throws JSONException from the JSONObject constructor. A missing key instead
     * gives the opt* default (empty string, 0 or false), so an absent productId yields an empty
     * SKU rather than an error.
     */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getToken() {
        return mToken;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }
}
