package com.jaltetix.data.inapppurchase;

/**
 * One row of the purchase dialog: the offer's name and its price with the currency symbol.
 */
public class SubscriptionItem {

    private final String mName;
    private final String mPriceWithSymbol;

    public SubscriptionItem(String name, String priceWithSymbol) {
        mName = name;
        mPriceWithSymbol = priceWithSymbol;
    }

    public String getName() {
        return mName;
    }

    public String getPriceWithSymbol() {
        return mPriceWithSymbol;
    }
}
