/*
 * Simple XML fills this object from a "rating" element. init() must then be called, because until
 * it runs getPluginDataObj returns null. When parcelled, the parsed settings object and the picked
 * value follow the fields the parent class writes.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.simpleframework.xml.Root;

/**
 * Star-rating plugin, type code 20: the parsed settings and the value the user picked.
 */
@Root(name = "rating", strict = false)
public class RatingData extends PluginDataParent {

    public static final Parcelable.Creator<RatingData> CREATOR =
            new Parcelable.Creator<RatingData>() {
                @Override
                public RatingData createFromParcel(Parcel source) {
                    return new RatingData(source);
                }

                @Override
                public RatingData[] newArray(int size) {
                    return new RatingData[size];
                }
            };

    private RatingDataObj mPluginDataObj;

    private int mRatedValue;

    public RatingData() {
        // Sets the inherited type code so that this instance is treated as a rating.
        activeDataType = 20;
    }

    @Override
    public void init() {
        // Gson returns null for a null settings string and throws JsonSyntaxException on malformed
        // JSON.
        mPluginDataObj = new Gson().fromJson(getPluginData(), RatingDataObj.class);
    }

    public RatingDataObj getPluginDataObj() {
        return mPluginDataObj;
    }

    public int getRatedValue() {
        return mRatedValue;
    }

    public void setRatedValue(int ratedValue) {
        // Holds 0 until it is set.
        mRatedValue = ratedValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The parsed object is written after the parent's strings, and a null is written as null.
        dest.writeParcelable(mPluginDataObj, flags);
        dest.writeInt(mRatedValue);
    }

    public RatingData(Parcel in) {
        super(in);
        // Reads back in the write order, using this class's loader to find RatingDataObj's
        // CREATOR.
        mPluginDataObj = in.readParcelable(getClass().getClassLoader());
        mRatedValue = in.readInt();
    }
}
