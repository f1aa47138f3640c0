/*
 * Plain value object for an HTML hotspot: a measure unit, a width and height, a content type and
 * the HTML or URL text itself, with no XML mapping here. It moves between components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: unit, width, height,
 * content type, text.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class HtmlHotspotDO implements Parcelable {
    private String measureUnit;
    /**
     * Width and height default to 0 until set; measureUnit holds the unit they are expressed in.
     */
    private int htmlWidth;
    private int htmlHeight;
    private String contentType;
    private String htmlString;

    public boolean isUrl () {
        // True only when contentType is exactly url. The check is case-sensitive, so URL gives
        // false, and a null or empty type also gives false without throwing.
        return !TextUtils.isEmpty(contentType) && contentType.equals("url");
    }

    public String getMeasureUnit() {
        return measureUnit;
    }

    public void setMeasureUnit(String measureUnit) {
        this.measureUnit = measureUnit;
    }

    public int getHtmlWidth() {
        return htmlWidth;
    }

    public void setHtmlWidth(int htmlWidth) {
        this.htmlWidth = htmlWidth;
    }

    public int getHtmlHeight() {
        return htmlHeight;
    }

    public void setHtmlHeight(int htmlHeight) {
        this.htmlHeight = htmlHeight;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getHtmlString() {
        return htmlString;
    }

    public void setHtmlString(String htmlString) {
        this.htmlString = htmlString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.measureUnit);
        dest.writeInt(this.htmlWidth);
        dest.writeInt(this.htmlHeight);
        dest.writeString(this.contentType);
        dest.writeString(this.htmlString);
    }

    public HtmlHotspotDO() {
    }

    protected HtmlHotspotDO(Parcel in) {
        this.measureUnit = in.readString();
        this.htmlWidth = in.readInt();
        this.htmlHeight = in.readInt();
        this.contentType = in.readString();
        this.htmlString = in.readString();
    }

    public static final Parcelable.Creator<HtmlHotspotDO> CREATOR = new Parcelable.Creator<HtmlHotspotDO>() {
        @Override
        public HtmlHotspotDO createFromParcel(Parcel source) {
            return new HtmlHotspotDO(source);
        }

        @Override
        public HtmlHotspotDO[] newArray(int size) {
            return new HtmlHotspotDO[size];
        }
    };
}
