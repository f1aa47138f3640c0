/*
 * Vimeo item of type 13. Its play address is the base link, and its thumbnail address is set from
 * outside rather than read from XML. Only that thumbnail string is added to the Parcel after the
 * base fields.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.simpleframework.xml.Root;

@Root(name = "vimeo", strict = false)
public final class VimeoActiveData extends ActiveDataParent {

    /**
     * Null until setThumbnailURL is called; getThumbnailURL then returns it in place of the base
     * null.
     */
    private String mVimeoThumbnailURL;

    public VimeoActiveData() {
        activeDataType = 13;
    }

    @Override
    public String getThumbnailURL() {
        return mVimeoThumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.mVimeoThumbnailURL = thumbnailURL;
    }

    @NonNull
    public String getVimeoRequestURL() {
        //Get play url from getLink
        return getLink();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mVimeoThumbnailURL);
    }

    protected VimeoActiveData(Parcel in) {
        super(in);
        this.mVimeoThumbnailURL = in.readString();
    }

    public static final Parcelable.Creator<VimeoActiveData> CREATOR = new Parcelable.Creator<VimeoActiveData>() {
        @Override
        public VimeoActiveData createFromParcel(Parcel source) {
            return new VimeoActiveData(source);
        }

        @Override
        public VimeoActiveData[] newArray(int size) {
            return new VimeoActiveData[size];
        }
    };
}
