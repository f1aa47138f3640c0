/*
 * Facebook-share plugin mapped from the XML element "fbShare". It adds no state of its own, so
 * parcelling writes and reads only the parent's fields, and the default constructor just sets its
 * type code.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

@Root(name = "fbShare", strict = false)
public final class FbSharePluginData extends PluginDataParent {

    public static final Parcelable.Creator<FbSharePluginData> CREATOR =
            new Parcelable.Creator<FbSharePluginData>() {
        @Override
        public FbSharePluginData createFromParcel(Parcel source) {
            return new FbSharePluginData(source);
        }

        @Override
        public FbSharePluginData[] newArray(int size) {
            return new FbSharePluginData[size];
        }
    };

    public FbSharePluginData() {
        activeDataType = 18;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is exactly the parent's; the Parcel constructor relies on that by only
        // calling super(in).
        super.writeToParcel(dest, flags);
    }

    public FbSharePluginData(Parcel in) {
        super(in);
    }
}
