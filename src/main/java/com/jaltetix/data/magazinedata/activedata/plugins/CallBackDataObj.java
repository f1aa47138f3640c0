/*
 * Plain settings object for the callback form, with a name, an email, an embedded MagInfo and five
 * color ints. Gson fills it from plugin JSON, and it is written to a Parcel field by field.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

public class CallBackDataObj implements Parcelable {
    public static final Parcelable.Creator<CallBackDataObj> CREATOR =
            new Parcelable.Creator<CallBackDataObj>() {
                @Override
                public CallBackDataObj createFromParcel(Parcel source) {
                    return new CallBackDataObj(source);
                }

                @Override
                public CallBackDataObj[] newArray(int size) {
                    return new CallBackDataObj[size];
                }
            };
    /**
     * There are no annotations, so Gson matches these public fields to JSON keys by exact name.
     * Keys missing from the JSON leave null for strings and 0 for ints.
     */
    public String name;
    public String email;
    public MagInfo magInfo;
    /**
     * The color values are carried as raw ints; nothing here interprets them.
     */
    public int buttonTextColor;
    public int errorColor;
    public int borderColor;
    public int textColor;
    public int buttonColor;

    public CallBackDataObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores values by position only, so the private constructor must read in exactly
        // this order. Reordering one side shifts every later field.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeParcelable(this.magInfo, flags);
        dest.writeInt(this.buttonTextColor);
        dest.writeInt(this.errorColor);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.textColor);
        dest.writeInt(this.buttonColor);
    }

    private CallBackDataObj(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        // Uses this class's loader to resolve MagInfo's creator; a null magInfo written above
        // comes back as null.
        this.magInfo = in.readParcelable(getClass().getClassLoader());
        this.buttonTextColor = in.readInt();
        this.errorColor = in.readInt();
        this.borderColor = in.readInt();
        this.textColor = in.readInt();
        this.buttonColor = in.readInt();
    }
}
