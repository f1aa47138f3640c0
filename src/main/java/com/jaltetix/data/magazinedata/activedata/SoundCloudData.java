/*
 * SoundCloud audio item of type 16, exposing artist, title and stream address through the
 * AudioElement interface. Artist, title and a url element come from XML. The stream address has no
 * XML mapping and is filled only through setStreamUrl. All four values are carried in the Parcel
 * after the base fields.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.designElements.media.AudioElement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sound_cloud", strict = false)
public final class SoundCloudData extends ActiveDataParent implements AudioElement {

    @Element(name = "url", required = false)
    private ActiveDataUrl activeDataUrl;

    /**
     * Null after XML parsing; it holds a value only once setStreamUrl is called, and it then
     * survives parceling.
     */
    private String mStreamUrl = null;

    /**
     * Artist tag
     */
    @Element(required = false)
    private String mArtist;

    /**
     * Track title
     */
    @Element(required = false)
    private String mTitle;

    public SoundCloudData() {
        activeDataType = 16;
    }

    /**
     * Reads the stream URL, artist, title and URL object in the order writeToParcel writes them.
     */
    protected SoundCloudData(Parcel in) {
        super(in);
        this.mStreamUrl = in.readString();
        this.mArtist = in.readString();
        this.mTitle = in.readString();
        this.activeDataUrl = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public ActiveDataUrl getActiveDataUrl() {
        return activeDataUrl;
    }

    @Override
    public String getArtist() {
        return mArtist;
    }

    @Override
    public void setArtist(String artist) {
        mArtist = artist;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getStreamUrl() {
        return mStreamUrl;
    }

    @Override
    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mStreamUrl);
        dest.writeString(this.mArtist);
        dest.writeString(this.mTitle);
        dest.writeParcelable(this.activeDataUrl, flags);
    }

    public static final Parcelable.Creator<SoundCloudData> CREATOR = new Parcelable.Creator<SoundCloudData>() {
        @Override
        public SoundCloudData createFromParcel(Parcel source) {
            return new SoundCloudData(source);
        }

        @Override
        public SoundCloudData[] newArray(int size) {
            return new SoundCloudData[size];
        }
    };
}
