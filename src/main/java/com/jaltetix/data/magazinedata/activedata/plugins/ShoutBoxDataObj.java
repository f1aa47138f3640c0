/*
 * Shout-box settings: a name, the embedded MagInfo and four color ints. Gson fills them from
 * plugin JSON, and they are parcelled in declaration order.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoutBoxDataObj implements Parcelable {
    public static final Parcelable.Creator<ShoutBoxDataObj> CREATOR =
            new Parcelable.Creator<ShoutBoxDataObj>() {
                @Override
                public ShoutBoxDataObj createFromParcel(Parcel source) {return new ShoutBoxDataObj(source);}

                @Override
                public ShoutBoxDataObj[] newArray(int size) {return new ShoutBoxDataObj[size];}
            };

    /**
     * Gson matches these unannotated fields to JSON keys by exact name; keys that are absent leave
     * null or 0.
     */
    public String name;
    public MagInfo magInfo;

    public int buttonTextColor;
    public int buttonColor;
    public int borderColor;
    public int labelColor;

    public ShoutBoxDataObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads name, magInfo, then the four colors in this same order,
        // because a Parcel holds values by position only.
        dest.writeString(this.name);
        dest.writeParcelable(this.magInfo, flags);
        dest.writeInt(this.buttonTextColor);
        dest.writeInt(this.buttonColor);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.labelColor);
    }

    private ShoutBoxDataObj(Parcel in) {
        this.name = in.readString();
        // Resolves MagInfo's creator through this class's loader; a null written above comes back
        // null.
        this.magInfo = in.readParcelable(getClass().getClassLoader());
        this.buttonTextColor = in.readInt();
        this.buttonColor = in.readInt();
        this.borderColor = in.readInt();
        this.labelColor = in.readInt();
    }
}
