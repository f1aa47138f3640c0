/*
 * Audio item of type 17 whose stream address is derived rather than stored. getStreamUrl builds it
 * from the url element through ActiveDataUrl.getPath with an empty suffix, and setStreamUrl has no
 * effect. Artist and title come from the artist and title XML elements. Its Parcel layout differs
 * from SoundCloudData: the URL object comes first, then artist and title.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.designElements.media.AudioElement;

import org.simpleframework.xml.Element;

public final class SoundData extends ActiveDataParent implements AudioElement {

    @Element(name = "url", required = false)
    private ActiveDataUrl activeDataUrl;

    @Element(name = "artist", required = false)
    private String mArtist;

    @Element(name = "title", required = false)
    private String mTitle;

    public SoundData() {
        activeDataType = 17;
    }

    /**
     * The read order must match writeToParcel: URL object, artist, title.
     */
    protected SoundData(Parcel in) {
        super(in);
        this.activeDataUrl = in.readParcelable(getClass().getClassLoader());
        this.mArtist = in.readString();
        this.mTitle = in.readString();
    }

    public void setActiveDataUrl(ActiveDataUrl activeDataUrl) {
        this.activeDataUrl = activeDataUrl;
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
        // Example: type MP3 and UID ABCDEF99 give serverUrl + sound/ABC/DEF/ABCDEF99.MP3. Returns
        // null when no url element was read.
        return activeDataUrl != null ? activeDataUrl.getPath("") : null;
    }

    @Override
    public void setStreamUrl(String streamUrl) {
        // Ignore
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.activeDataUrl, flags);
        dest.writeString(this.mArtist);
        dest.writeString(this.mTitle);
    }


    public static final Parcelable.Creator<SoundData> CREATOR = new Parcelable.Creator<SoundData>() {
        @Override
        public SoundData createFromParcel(Parcel source) {
            return new SoundData(source);
        }

        @Override
        public SoundData[] newArray(int size) {
            return new SoundData[size];
        }
    };
}
