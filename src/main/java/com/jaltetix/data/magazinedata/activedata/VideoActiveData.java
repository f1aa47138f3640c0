/*
 * Uploaded video item of type 12, holding a single ActiveDataUrl from the url element. It gives
 * the playable file path through getCorrectURL and a thumbnail address built from the UID. Its
 * Parcel form adds the URL object after the base fields.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.jaltetix.utils.ServerSetting;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents VideoActiveData class
 */
@Root(name = "video", strict = false)
public class VideoActiveData extends ActiveDataParent implements Parcelable {

    @Element(name = "url", required = false)
    private ActiveDataUrl activeDataUrl;

    public VideoActiveData() {
        activeDataType = 12;
    }

    VideoActiveData(Parcel in) {
        super(in);
        // Sets the type again after super(in) has read it, so a rebuilt object is always 12
        // whatever value the Parcel carried.
        activeDataType = 12;
        readFromParcel(in);
    }

    public ActiveDataUrl getActiveDataUrl() {
        return activeDataUrl;
    }

    public void setActiveDataUrl(ActiveDataUrl activeDataUrl) {
        this.activeDataUrl = activeDataUrl;
    }

    public String getUID() {
        // Throws NullPointerException when no url element was read; getThumbnailURL relies on this
        // method and throws in the same case.
        return activeDataUrl.getUID();
    }

    @Override
    @NonNull
    public String getThumbnailURL() {
        // Passes the fixed thumbnail service address through ServerSetting.url, then appends the
        // UID and si=1 as query values.
        return ServerSetting.url("https://www.jaltetix.com/Frontend/WebService/videoThumbnail.php?uID=") + getUID() + "&si=1";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(activeDataUrl, flags);
    }

    private void readFromParcel(Parcel in) {
        activeDataUrl = in.readParcelable(getClass().getClassLoader());
    }

    public String getParsedURL() {
        return getCorrectURL(activeDataUrl);
    }

    public static final Creator<VideoActiveData> CREATOR = new Creator<VideoActiveData>() {
        @Override
        public VideoActiveData createFromParcel(Parcel in) {
            return new VideoActiveData(in);
        }

        @Override
        public VideoActiveData[] newArray(int size) {
            return new VideoActiveData[size];
        }
    };
}
