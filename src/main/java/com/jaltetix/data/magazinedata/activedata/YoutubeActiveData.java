/*
 * Describes a YouTube item read from the XML element "youtube". Its thumbnail address is built
 * from its own link, and it crosses an Android Parcel using only the parent's fields.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.jaltetix.utils.ServerSetting;

import org.simpleframework.xml.Root;

/**
 * With strict = false, the XML parser skips elements and attributes this class does not map
 * instead of failing.
 */
@Root(name = "youtube", strict = false)
public class YoutubeActiveData extends ActiveDataParent {

    public static final Parcelable.Creator<YoutubeActiveData> CREATOR = new Parcelable.Creator<YoutubeActiveData>() {
        @Override
        public YoutubeActiveData createFromParcel(Parcel source) {
            return new YoutubeActiveData(source);
        }

        @Override
        public YoutubeActiveData[] newArray(int size) {
            return new YoutubeActiveData[size];
        }
    };

    public YoutubeActiveData() {
        // Sets the inherited type code for this subclass; the default constructor is the only
        // place it is set here.
        activeDataType = 14;
    }

    @Override
    public @NonNull String getThumbnailURL() {
        // getLink is appended as it is after the prefix returned by ServerSetting.url, so its
        // characters reach the query string unchanged.
        return ServerSetting.url("https://www.magazine-host.example/Frontend/WebService//getYoutubeThumbnail.php?f=") + getLink();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the parent's state is written, and the Parcel constructor reads it back through
        // super(in), so the two stay in step.
        super.writeToParcel(dest, flags);
    }

    public YoutubeActiveData(Parcel in) {
        super(in);
    }
}
