/*
 * Hotspot active item of type 0, holding a shape string and an optional ActiveDataUrl read from
 * the url element. getParsedURL resolves that URL through the base class's getCorrectURL. The
 * Parcel form appends the shape and the URL object after the base fields.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

/**
 * Represents HotSpotActiveData class
 */
public class HotSpotActiveData extends ActiveDataParent {

    @Element(required = false)
    private String shape;

    @Element(name = "url", required = false)
    private ActiveDataUrl mActiveDataUrl;

    public HotSpotActiveData() {
        activeDataType = 0;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public ActiveDataUrl getActiveDataUrl() {
        return mActiveDataUrl;
    }

    public void setActiveDataUrl(ActiveDataUrl activeDataUrl) {
        this.mActiveDataUrl = activeDataUrl;
    }

    private void readFromParcel(Parcel in) {
    }

    public String getParsedURL() {
        // Returns null when no url element was read; otherwise the result follows getCorrectURL's
        // path layout.
        return getCorrectURL(mActiveDataUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.shape);
        // writeParcelable also records the class name, so readParcelable below can recreate the
        // ActiveDataUrl, or return null if none was set.
        dest.writeParcelable(this.mActiveDataUrl, flags);
    }

    protected HotSpotActiveData(Parcel in) {
        super(in);
        this.shape = in.readString();
        this.mActiveDataUrl = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<HotSpotActiveData> CREATOR = new Parcelable.Creator<HotSpotActiveData>() {
        @Override
        public HotSpotActiveData createFromParcel(Parcel source) {
            return new HotSpotActiveData(source);
        }

        @Override
        public HotSpotActiveData[] newArray(int size) {
            return new HotSpotActiveData[size];
        }
    };
}
