package com.jaltetix.data.inapppurchase;

import com.google.gson.annotations.SerializedName;

/**
 * Gateway answer (GET gateway.php, req = RESTOREPURCHASES envelope). JSON:
 * {"restore_purchase": "1"}; "1" means at least one purchase was restored.
 */
public class RestorePurchase {

    @SerializedName("restore_purchase")
    private String restorePurchase;

    public String getRestorePurchase() {
        return restorePurchase;
    }
}
