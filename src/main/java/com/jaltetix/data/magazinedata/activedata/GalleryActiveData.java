/*
 * Gallery active item holding shape, gallery id, time, mode and a list of image entries from XML.
 * It is tagged with type 15 so ActiveDataParent.CREATOR rebuilds it as a gallery. Its Parcel form
 * is the base fields, then its four strings, then the image list, and the Parcel constructor reads
 * them back in that order.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * Represents GalleryActiveData class
 */
@Root(name = "gallery", strict = false)
public final class GalleryActiveData extends ActiveDataParent {

    @Element(name = "shape", required = false)
    private String shape;

    @Element(name = "galleryID", required = false)
    private String galleryId;

    @Element(required = false)
    private String time;

    @Element(required = false)
    private String mode;

    /**
     * <image> elements
     */
    @ElementListUnion({
            // Images appear as repeated image elements directly under gallery, with no wrapping
            // list element.
            @ElementList(entry = "image", inline = true, type = GalleryImageData.class, required = false)
    })
    private ArrayList<GalleryImageData> galleryImageData;

    public GalleryActiveData() {
        activeDataType = 15;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ArrayList<GalleryImageData> getGalleryImageData() {
        return galleryImageData;
    }

    public void setGalleryImageData(ArrayList<GalleryImageData> galleryImageData) {
        this.galleryImageData = galleryImageData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.shape);
        dest.writeString(this.galleryId);
        dest.writeString(this.time);
        dest.writeString(this.mode);
        // Each image is written with its own writeToParcel, so the reader must use
        // GalleryImageData.CREATOR to match.
        dest.writeTypedList(this.galleryImageData);
    }

    /**
     * Called by ActiveDataParent.CREATOR after it has read the leading type int; super(in) reads
     * the base fields first.
     */
    protected GalleryActiveData(Parcel in) {
        super(in);
        this.shape = in.readString();
        this.galleryId = in.readString();
        this.time = in.readString();
        this.mode = in.readString();
        // createTypedArrayList returns a newly built list, so the field needs no prior
        // initialisation.
        this.galleryImageData = in.createTypedArrayList(GalleryImageData.CREATOR);
    }

    public static final Parcelable.Creator<GalleryActiveData> CREATOR = new Parcelable.Creator<GalleryActiveData>() {
        @Override
        public GalleryActiveData createFromParcel(Parcel source) {
            return new GalleryActiveData(source);
        }

        @Override
        public GalleryActiveData[] newArray(int size) {
            return new GalleryActiveData[size];
        }
    };
}
