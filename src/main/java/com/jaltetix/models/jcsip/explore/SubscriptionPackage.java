package com.jaltetix.models.jcsip.explore;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one item of "iap_subscription_packages":
 * {"package": {"id": "..", "iap_product_id": "..", "name": "..", "cycle": "..", "price": "4.99"}}.
 */
public class SubscriptionPackage {

    @SerializedName("package")
    public Package mPackage;

    public static class Package {
        public String id;
        @SerializedName("iap_product_id")
        public String iapProductID;
        public String name;
        public String cycle;
        public String price;
    }
}
