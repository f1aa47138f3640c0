/*
 * Gson model of a magazine as returned by the JCSIP API. @SerializedName maps the snake_case JSON
 * keys, while unannotated fields such as id, title, volume and z1X are read from keys spelled
 * exactly like the field. Scalars, the page list, subscription packages and URL patterns are held
 * in public fields with no logic.
 */
package com.jaltetix.models.jcsip;

import com.google.gson.annotations.SerializedName;
import com.jaltetix.models.jcsip.explore.SubscriptionPackage;

import java.util.List;

public class Magazine {
    public String id;
    public String uid;
    public String title;
    public String description;
    public String width;
    public String height;
    @SerializedName("cover_url_hr")
    public String coverUrlHR;
    @SerializedName("cover_url_mr")
    public String coverUrlMR;
    @SerializedName("cover_url_sr")
    public String coverUrlSR;
    @SerializedName("cover_url")
    public String coverUrl;
    @SerializedName("lang_id")
    public String langID;
    @SerializedName("subscription_status")
    public String subscriptionStatus;
    @SerializedName("img_base_url")
    public String imgBaseUrl;
    @SerializedName("plain_text_url")
    public String plainTextUrl;
    @SerializedName("layout_type")
    public String layoutType;
    @SerializedName("page_transition_mode")
    public String pageTransitionMode;
    @SerializedName("set_id")
    public String setID;
    @SerializedName("account_id")
    public String accountID;
    public String volume;
    /**
     * These int fields default to 0 when their keys are absent from the JSON, because Gson leaves
     * unmatched fields at their Java defaults.
     */
    public int z1X;
    public int z1Y;
    public int z2X;
    public int z2Y;
    public int z2TileWidth;
    public int z2TileHeight;
    @SerializedName("short_url")
    public String shortUrl;
    public String labels;
    @SerializedName("modify_date")
    public String modifyDate;
    @SerializedName("modify_timestamp")
    public long modifyTimestamp;
    @SerializedName("iap_product_id")
    public String iapProductID;
    @SerializedName("iap_subscription_packages")
    public List<SubscriptionPackage> iapSubscriptionPackages;
    public double price;
    @SerializedName("iap_price")
    public double iapPrice;
    @SerializedName("preview_pages")
    public String previewPages;
    /**
     * Page objects are deserialized together with the magazine.
     */
    public List<Page> pages;
    public int imgWz1;
    public int imgHz1;
    public int imgWz2;
    public int imgHz2;
    @SerializedName("can_share")
    public boolean canShare;
    @SerializedName("page_count")
    public int pageCount;
    /**
     * The Java name hrUrl does not match its JSON key img_url_patterns. Renaming the field keeps
     * the mapping, but changing the annotation breaks it.
     */
    @SerializedName("img_url_patterns")
    public HrUrl hrUrl;
    @SerializedName("current_timestamp")
    public long currentTimestamp;
    public int privacy;
}
