/*
 * Simple XML fills this object from an element whose children are all optional, and strict=false
 * makes it skip unknown children. The object then passes between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the six strings in the same
 * order, so a new field has to go in at the same position in both.
 */
package com.jaltetix.data.magazinedata;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Base URL of an issue's page images and the suffix patterns for the full page, block and tile
 * images. Callers append a suffix to getBase() and fill its placeholders (%PNUM%, %X%, ...).
 */
@Root(strict = false)
public class HrUrl implements Parcelable {

    /**
     * A missing element leaves its field null, so any getter here can return null.
     */
    @Element(required = false)
    private String base;
    @Element(name = "full_suffix", required = false)
    private String fullSuffix;
    @Element(name = "block_suffix", required = false)
    private String blockSuffix;
    @Element(name = "block_suffix_fixed", required = false)
    private String blockSuffixFixed;
    @Element(name = "page_suffix", required = false)
    private String pageSuffix;
    @Element(name = "page_suffix_medium", required = false)
    private String pageSuffixMedium;

    /**
     * This no-argument constructor lets Simple XML create an instance before it injects the
     * fields.
     */
    public HrUrl() {
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getFullSuffix() {
        return fullSuffix;
    }

    public void setFullSuffix(String fullSuffix) {
        this.fullSuffix = fullSuffix;
    }

    public void setBlockSuffix(String blockSuffix) {
        this.blockSuffix = blockSuffix;
    }

    public String getBlockSuffixFixed() {
        return blockSuffixFixed;
    }

    public void setBlockSuffixFixed(String blockSuffixFixed) {
        this.blockSuffixFixed = blockSuffixFixed;
    }

    public String getPageSuffix() {
        return pageSuffix;
    }

    public void setPageSuffix(String pageSuffix) {
        this.pageSuffix = pageSuffix;
    }

    public String getPageSuffixMedium() {
        return pageSuffixMedium;
    }

    public void setPageSuffixMedium(String pageSuffixMedium) {
        this.pageSuffixMedium = pageSuffixMedium;
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the order the Parcel constructor reads back; null strings are
        // written as null.
        dest.writeString(base);
        dest.writeString(fullSuffix);
        dest.writeString(blockSuffix);
        dest.writeString(blockSuffixFixed);
        dest.writeString(pageSuffix);
        dest.writeString(pageSuffixMedium);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and readString gives back
     * any null that was written.
     */
    protected HrUrl(Parcel in) {
        base = in.readString();
        fullSuffix = in.readString();
        blockSuffix = in.readString();
        blockSuffixFixed = in.readString();
        pageSuffix = in.readString();
        pageSuffixMedium = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<HrUrl> CREATOR = new Creator<HrUrl>() {
        @Override
        public HrUrl createFromParcel(Parcel in) {
            return new HrUrl(in);
        }

        @Override
        public HrUrl[] newArray(int size) {
            return new HrUrl[size];
        }
    };
}
