/*
 * Settings for a rating plugin: a name, maxValue and minValue, voteInterval, a color, the stDate
 * and endDate ints, and the embedded MagInfo. Gson fills them from JSON by field name, and they
 * are parcelled field by field.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

public class RatingDataObj implements Parcelable {
    public static final Parcelable.Creator<RatingDataObj> CREATOR =
            new Parcelable.Creator<RatingDataObj>() {
                @Override
                public RatingDataObj createFromParcel(Parcel source) {return new RatingDataObj(source);}

                @Override
                public RatingDataObj[] newArray(int size) {return new RatingDataObj[size];}
            };

    public String name;
    public int maxValue;
    public int voteInterval;
    public MagInfo magInfo;
    public int color;
    /**
     * endDate and stDate are plain ints that nothing here converts or checks. No code ties
     * minValue to maxValue either.
     */
    public int endDate;
    public int stDate;
    public int minValue;

    public RatingDataObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, maxValue, voteInterval, magInfo, color, endDate, stDate,
        // minValue. The private constructor reads the same sequence, so any reorder must be made
        // on both sides.
        dest.writeString(this.name);
        dest.writeInt(this.maxValue);
        dest.writeInt(this.voteInterval);
        dest.writeParcelable(this.magInfo, flags);
        dest.writeInt(this.color);
        dest.writeInt(this.endDate);
        dest.writeInt(this.stDate);
        dest.writeInt(this.minValue);
    }

    private RatingDataObj(Parcel in) {
        this.name = in.readString();
        this.maxValue = in.readInt();
        this.voteInterval = in.readInt();
        // MagInfo's creator is looked up through this class's loader; null round-trips as null.
        this.magInfo = in.readParcelable(getClass().getClassLoader());
        this.color = in.readInt();
        this.endDate = in.readInt();
        this.stDate = in.readInt();
        this.minValue = in.readInt();
    }
}
