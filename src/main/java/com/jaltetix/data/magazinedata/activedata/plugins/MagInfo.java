/*
 * Identifies a magazine by magID and pageNum, together with a userEmail, for the plugin settings
 * objects that embed it. Gson fills it from nested JSON, and it parcels as two ints followed by
 * one string.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

public class MagInfo implements Parcelable {
    public static final Parcelable.Creator<MagInfo> CREATOR =
            new Parcelable.Creator<MagInfo>() {
                @Override
                public MagInfo createFromParcel(Parcel source) {return new MagInfo(source);}

                @Override
                public MagInfo[] newArray(int size) {return new MagInfo[size];}
            };

    public int magID;
    public int pageNum;
    public String userEmail;

    public MagInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads magID, pageNum, then userEmail; changing the order on one
        // side only misaligns every value.
        dest.writeInt(this.magID);
        dest.writeInt(this.pageNum);
        dest.writeString(this.userEmail);
    }

    private MagInfo(Parcel in) {
        this.magID = in.readInt();
        this.pageNum = in.readInt();
        this.userEmail = in.readString();
    }
}
