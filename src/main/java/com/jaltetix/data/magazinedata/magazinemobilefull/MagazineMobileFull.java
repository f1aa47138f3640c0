/*
 * Holds one issue so it can be saved as XML and handed between Android components. Simple XML
 * fills the annotated fields, needs the no-argument constructor to create the object, and ignores
 * unknown elements because strict is false. The Parcel side is separate: writeToParcel writes
 * magazine, pages, crop in that order, and the protected constructor reads them back in the same
 * order. Adding a field means updating both.
 */
package com.jaltetix.data.magazinedata.magazinemobilefull;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.Page;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An opened issue: its Magazine, its pages with their active data, and whether pages are
 * cropped. It is the Simple XML root of the offline copy of an issue.
 */
@Root(name = "magazine_mobile_full", strict = false)
public class MagazineMobileFull implements Parcelable {

    /**
     * Optional in the XML: a stored issue without it reads back with a null magazine, and a
     * missing crop element reads back as false.
     */
    @Element(required = false)
    private Magazine magazine;

    @ElementList(required = false)
    private ArrayList<Page> pages;

    @Element(required = false)
    private boolean crop;

    public MagazineMobileFull() {
    }

    public Magazine getMagazine() {
        return magazine;
    }

    public void setMagazine(Magazine magazine) {
        this.magazine = magazine;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this issue's pages.
     */
    public List<Page> getPages() {
        return pages;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null magazine or page list also goes through the Parcel and comes back as null.
        dest.writeParcelable(magazine, flags);
        dest.writeTypedList(pages);
        // A Parcel has no plain boolean write here, so crop goes as one byte, 1 or 0, and any
        // non-zero byte reads back as true.
        dest.writeByte((byte) (crop ? 1 : 0));
    }

    protected MagazineMobileFull(Parcel in) {
        magazine = in.readParcelable(Magazine.class.getClassLoader());
        pages = in.createTypedArrayList(Page.CREATOR);
        crop = in.readByte() != 0;
    }

    public static final Creator<MagazineMobileFull> CREATOR = new Creator<MagazineMobileFull>() {
        @Override
        public MagazineMobileFull createFromParcel(Parcel in) {
            return new MagazineMobileFull(in);
        }

        @Override
        public MagazineMobileFull[] newArray(int size) {
            return new MagazineMobileFull[size];
        }
    };
}
