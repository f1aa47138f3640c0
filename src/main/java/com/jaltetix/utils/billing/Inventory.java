package com.jaltetix.utils.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The verified purchases the user owns, as IabHelper's inventory query found them.
 */
public class Inventory {

    private final List<Purchase> mPurchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }
}
