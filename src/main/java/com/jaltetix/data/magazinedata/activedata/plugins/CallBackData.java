/*
 * Holds a callback-form plugin whose settings arrive as a JSON string from getPluginData. init
 * parses that string with Gson into a CallBackDataObj, which is parcelled after the parent's
 * fields. Until init runs or a parcel restores it, getPluginDataObj returns null.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class CallBackData extends PluginDataParent {
    public static final Parcelable.Creator<CallBackData> CREATOR =
            new Parcelable.Creator<CallBackData>() {
                @Override
                public CallBackData createFromParcel(Parcel source) {
                    return new CallBackData(source);
                }

                @Override
                public CallBackData[] newArray(int size) {
                    return new CallBackData[size];
                }
            };
    private CallBackDataObj mPluginDataObj;

    public CallBackData() {
        activeDataType = 22;
    }

    @Override
    public void init() {
        // There is no null check, so each call parses again and replaces any object restored from
        // a parcel. A null JSON string yields null, and malformed JSON makes Gson throw.
        mPluginDataObj = new Gson().fromJson(getPluginData(), CallBackDataObj.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's data; the Parcel constructor reads it in the same place,
        // right after super(in).
        dest.writeParcelable(mPluginDataObj, flags);
    }

    public CallBackData(Parcel in) {
        super(in);
        mPluginDataObj = in.readParcelable(getClass().getClassLoader());
    }

    public CallBackDataObj getPluginDataObj() {
        return mPluginDataObj;
    }
}
