/*
 * Simple XML fills this object from an "image" element with optional title, description and url
 * children. The object then passes between components as a Parcelable. The nested URL object is
 * written with its own Parcelable implementation, so it must stay Parcelable.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One slide of a gallery: title, description and the image URL object.
 */
@Root(name = "image", strict = false)
public class GalleryImageData implements Parcelable {

    @Element(required = false)
    private String title;

    @Element(required = false)
    private String description;

    /**
     * The child element named "url" is parsed into the nested object and stays null when absent.
     */
    @Element(name = "url", required = false)
    private ActiveDataUrl activeDataUrl;

    /**
     * This no-argument constructor lets Simple XML instantiate the object before injecting the
     * fields.
     */
    public GalleryImageData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ActiveDataUrl getActiveDataUrl() {
        return activeDataUrl;
    }

    public void setActiveDataUrl(ActiveDataUrl activeDataUrl) {
        this.activeDataUrl = activeDataUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        // writeParcelable records the object's class name and contents; a null is written as null
        // and read back as null.
        dest.writeParcelable(this.activeDataUrl, flags);
    }

    protected GalleryImageData(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        // ActiveDataUrl's class loader is passed so the Parcel can find the CREATOR of the
        // recorded class.
        this.activeDataUrl = in.readParcelable(ActiveDataUrl.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild slides from a Parcel.
     */
    public static final Parcelable.Creator<GalleryImageData> CREATOR = new Parcelable.Creator<GalleryImageData>() {
        @Override
        public GalleryImageData createFromParcel(Parcel source) {
            return new GalleryImageData(source);
        }

        @Override
        public GalleryImageData[] newArray(int size) {
            return new GalleryImageData[size];
        }
    };
}
