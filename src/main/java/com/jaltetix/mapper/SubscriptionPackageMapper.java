/*
 * Copies the fields of an explore subscription package's nested package object into the app's
 * SubscriptionPackage. The list variant maps each element through the single-item method and
 * returns an empty list for null or empty input.
 */
package com.jaltetix.mapper;

import com.jaltetix.data.magazinedata.SubscriptionPackage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class SubscriptionPackageMapper {
    private SubscriptionPackageMapper() {

    }

    public static SubscriptionPackage fromSubscriptionPackageJCSIP(com.jaltetix.models.jcsip.explore.SubscriptionPackage from) {
        SubscriptionPackage to = new SubscriptionPackage();
        com.jaltetix.models.jcsip.explore.SubscriptionPackage.Package pk = from.mPackage;
        to.setId(pk.id);
        to.setProductId(pk.iapProductID);
        to.setName(pk.name);
        to.setCycle(pk.cycle);
        // The subscription price is set only when the source price is present, so a missing price
        // leaves the target's price untouched.
        if (pk.price != null)
            to.setSubscriptionPrice(Double.valueOf(pk.price));
        return to;
    }

    public static List<SubscriptionPackage> fromSubscriptionPackageJCSIP(List<com.jaltetix.models.jcsip.explore.SubscriptionPackage> from) {
        List<SubscriptionPackage> to = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(from)) {
            for (com.jaltetix.models.jcsip.explore.SubscriptionPackage item : from) {
                to.add(SubscriptionPackageMapper.fromSubscriptionPackageJCSIP(item));
            }
        }
        return to;
    }
}
