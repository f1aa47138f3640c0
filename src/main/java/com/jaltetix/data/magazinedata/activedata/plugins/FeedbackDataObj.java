/*
 * Settings for the feedback form: a name, an email, the embedded MagInfo and five color ints.
 * FeedbackPluginData parses them from plugin JSON with Gson, and they are copied to and from a
 * Parcel in declaration order.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackDataObj implements Parcelable {
    public static final Parcelable.Creator<FeedbackDataObj> CREATOR =
            new Parcelable.Creator<FeedbackDataObj>() {
                @Override
                public FeedbackDataObj createFromParcel(Parcel source) {return new FeedbackDataObj(source);}

                @Override
                public FeedbackDataObj[] newArray(int size) {return new FeedbackDataObj[size];}
            };

    /**
     * Gson binds these fields by their exact names, since none is annotated. Absent keys keep the
     * default null.
     */
    public String name;
    public String email;
    public MagInfo magInfo;

    /**
     * Absent color keys stay 0; the ints are stored and parcelled without any conversion.
     */
    public int buttonTextColor;
    public int errorColor;
    public int borderColor;
    public int textColor;
    public int buttonColor;

    public FeedbackDataObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel has no field names, so this sequence and the one in the private constructor
        // must match item for item.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeParcelable(this.magInfo, flags);
        dest.writeInt(this.buttonTextColor);
        dest.writeInt(this.errorColor);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.textColor);
        dest.writeInt(this.buttonColor);
    }

    private FeedbackDataObj(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        // A null MagInfo is written as a null marker and read back as null; this class's loader
        // finds its creator.
        this.magInfo = in.readParcelable(getClass().getClassLoader());
        this.buttonTextColor = in.readInt();
        this.errorColor = in.readInt();
        this.borderColor = in.readInt();
        this.textColor = in.readInt();
        this.buttonColor = in.readInt();
    }
}
