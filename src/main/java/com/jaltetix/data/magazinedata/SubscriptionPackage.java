/*
 * Simple XML fills this object from a "subscription_package" element, ignoring unknown children.
 * It then travels between Android components as a Parcelable. The four strings and the price are
 * written and read in the same order, with the price last as a double. Changing one side of that
 * order without the other shifts every later value.
 */
package com.jaltetix.data.magazinedata;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One in-app subscription offer attached to an issue: the Play product id, the display name, the
 * billing cycle and the price.
 */
@Root(name = "subscription_package", strict = false)
public class SubscriptionPackage implements Parcelable {

    @Element(required = false)
    private String id;
    @Element(name = "product_id", required = false)
    private String productId;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String cycle;
    /**
     * The price is a primitive, so when the element is missing it stays 0.0 rather than becoming
     * null.
     */
    @Element(name = "subscription_price", required = false)
    private double subscriptionPrice;

    /**
     * This no-argument constructor lets Simple XML create the object before it fills the fields.
     */
    public SubscriptionPackage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public double getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(double subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (id, productId, name, cycle, then the price) is the layout that the Parcel
        // constructor expects.
        dest.writeString(id);
        dest.writeString(productId);
        dest.writeString(name);
        dest.writeString(cycle);
        dest.writeDouble(subscriptionPrice);
    }

    /**
     * writeString and writeDouble are mirrored here by readString and readDouble, in the same
     * order.
     */
    protected SubscriptionPackage(Parcel in) {
        id = in.readString();
        productId = in.readString();
        name = in.readString();
        cycle = in.readString();
        subscriptionPrice = in.readDouble();
    }

    /**
     * Android uses this CREATOR to rebuild packages from a Parcel, including arrays of them.
     */
    public static final Creator<SubscriptionPackage> CREATOR = new Creator<SubscriptionPackage>() {
        @Override
        public SubscriptionPackage createFromParcel(Parcel in) {
            return new SubscriptionPackage(in);
        }

        @Override
        public SubscriptionPackage[] newArray(int size) {
            return new SubscriptionPackage[size];
        }
    };
}
