/*
 * Settings for the subscribe form: a name, an email, the embedded MagInfo and five color ints.
 * Gson fills them from plugin JSON, and they are moved through a Parcel in a fixed order.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeFormDataObj implements Parcelable {
    public static final Parcelable.Creator<SubscribeFormDataObj> CREATOR =
            new Parcelable.Creator<SubscribeFormDataObj>() {
                @Override
                public SubscribeFormDataObj createFromParcel(Parcel source) {return new SubscribeFormDataObj(source);}

                @Override
                public SubscribeFormDataObj[] newArray(int size) {return new SubscribeFormDataObj[size];}
            };

    /**
     * Without annotations, Gson maps each JSON key to the field of exactly the same name. Missing
     * strings stay null.
     */
    public String name;
    public String email;
    public MagInfo magInfo;

    /**
     * Missing color keys leave 0; the values are only stored and parcelled, never decoded here.
     */
    public int buttonTextColor;
    public int errorColor;
    public int borderColor;
    public int textColor;
    public int buttonColor;

    public SubscribeFormDataObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads back name, email, magInfo and the five colors in this
        // exact order. Parcel values are positional, so both sides must change together.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeParcelable(this.magInfo, flags);
        dest.writeInt(this.buttonTextColor);
        dest.writeInt(this.errorColor);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.textColor);
        dest.writeInt(this.buttonColor);
    }

    private SubscribeFormDataObj(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        // A null magInfo survives the round trip as null; this class's loader supplies MagInfo's
        // creator.
        this.magInfo = in.readParcelable(getClass().getClassLoader());
        this.buttonTextColor = in.readInt();
        this.errorColor = in.readInt();
        this.borderColor = in.readInt();
        this.textColor = in.readInt();
        this.buttonColor = in.readInt();
    }
}
