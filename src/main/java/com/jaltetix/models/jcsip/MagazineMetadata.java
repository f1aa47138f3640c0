package com.jaltetix.models.jcsip;

import com.google.gson.annotations.SerializedName;
import com.jaltetix.models.jcsip.explore.SubscriptionPackage;

import java.util.List;

/**
 * Gson model of a light issue record (library, featured and search lists, magazine metadata).
 * Keys: id, set_id, title, volume, name, description, page_count, width, height, iap_price, uid,
 * layout_type, lang_id, cover_url_sr, cover_url_mr, cover_url_hr, modify_date,
 * subscription_status, iap_product_id, iap_subscription_packages, privacy (1: password
 * protected). Numbers may come as numbers or numeric strings.
 */
public class MagazineMetadata {
    public String id;
    @SerializedName("set_id")
    public String setID;
    public String title;
    public String volume;
    public String name;
    public String description;
    @SerializedName("page_count")
    public int pageCount;
    public float width;
    public float height;
    @SerializedName("iap_price")
    public double iapPrice;
    public String uid;
    @SerializedName("layout_type")
    public String layoutType;
    @SerializedName("lang_id")
    public int langID;
    @SerializedName("cover_url_sr")
    public String coverUrlSr;
    @SerializedName("cover_url_mr")
    public String coverUrlMr;
    @SerializedName("cover_url_hr")
    public String coverUrlHr;
    @SerializedName("modify_date")
    public String modifyDate;
    @SerializedName("subscription_status")
    public String subscriptionStatus;
    @SerializedName("iap_product_id")
    public String iapProductID;
    @SerializedName("iap_subscription_packages")
    public List<SubscriptionPackage> iapSubscriptionPackages;
    public int privacy;
}
