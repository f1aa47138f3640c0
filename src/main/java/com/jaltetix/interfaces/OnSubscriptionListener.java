package com.jaltetix.interfaces;

import com.jaltetix.data.magazinedata.SubscriptionPackage;

import java.util.List;

/**
 * Where the purchase screen goes after a purchase: back to the reader, or into the bought issue.
 */
public interface OnSubscriptionListener {

    void navigateFromReader(String terminateState);

    void navigateFromSubscription(String magazineId, String isTemplate, double price, String isFree,
                                  int positionInArchive, List<SubscriptionPackage> subscriptionPackages,
                                  String productType);
}
