/*
 * Subscribe-form plugin from the XML element "subscribe_form". init parses the parent's plugin
 * JSON into a SubscribeFormDataObj, which getPluginDataObj exposes. That object is parcelled after
 * the parent's fields.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.simpleframework.xml.Root;

@Root(name = "subscribe_form", strict = false)
public class SubscribeFormData extends PluginDataParent {

    public static final Parcelable.Creator<SubscribeFormData> CREATOR =
            new Parcelable.Creator<SubscribeFormData>() {
                @Override
                public SubscribeFormData createFromParcel(Parcel source) {
                    return new SubscribeFormData(source);
                }

                @Override
                public SubscribeFormData[] newArray(int size) {
                    return new SubscribeFormData[size];
                }
            };

    private SubscribeFormDataObj mPluginDataObj;

    public SubscribeFormData() {
        activeDataType = 23;
    }

    @Override
    public void init() {
        // No null guard: every call parses again and replaces the current object, including one
        // restored from a parcel. A null string gives null, and malformed JSON makes Gson throw.
        mPluginDataObj = new Gson().fromJson(getPluginData(), SubscribeFormDataObj.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so the Parcel constructor can read it right after super(in) has consumed
        // the parent's fields.
        dest.writeParcelable(this.mPluginDataObj, flags);
    }

    public SubscribeFormData(Parcel in) {
        super(in);
        this.mPluginDataObj = in.readParcelable(getClass().getClassLoader());
    }

    public SubscribeFormDataObj getPluginDataObj() {
        return mPluginDataObj;
    }

}
