/*
 * Holds the ordered list of active data items for one document read from XML, and passes that list
 * between Android components as a Parcel. On writing, each item writes its own fields, led by its
 * type number. On reading, ActiveDataParent.CREATOR reads that number back and builds the matching
 * subclass, so a list of mixed item types survives the round trip.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.simpleframework.xml.ElementList;

public class ActiveData implements Parcelable {

    // Each entry carries its subclass in a "class" attribute when stored as XML.
    @ElementList(entry = "item", required = false)
    public List<ActiveDataParent> list;


    public List<ActiveDataParent> getList() {
        return list;
    }

    public void setList(List<ActiveDataParent> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    public ActiveData() {
    }

    private ActiveData(Parcel in) {
        // A fresh list is created first because readTypedList fills an existing list rather than
        // returning a new one.
        this.list = new ArrayList<ActiveDataParent>();
        in.readTypedList(this.list, ActiveDataParent.CREATOR);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ActiveData createFromParcel(Parcel source) {
            return new ActiveData(source);
        }

        @Override
        public ActiveData[] newArray(int size) {
            return new ActiveData[size];
        }
    };

    @Override
    public String toString() {
        return new ToStringBuilder(this).toString();
    }

}
