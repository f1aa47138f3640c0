/*
 * Feedback-form plugin mapped from the XML element "feedback_form". Its settings are parsed from
 * plugin JSON by init into a FeedbackDataObj. The name, email and message the user types are kept
 * in separate mutable fields. Only the parent's fields and the settings object are parcelled.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.simpleframework.xml.Root;

@Root(name = "feedback_form", strict = false)
public class FeedbackPluginData extends PluginDataParent {

    public static final Parcelable.Creator<FeedbackPluginData> CREATOR =
            new Parcelable.Creator<FeedbackPluginData>() {
                @Override
                public FeedbackPluginData createFromParcel(Parcel source) {
                    return new FeedbackPluginData(source);
                }

                @Override
                public FeedbackPluginData[] newArray(int size) {
                    return new FeedbackPluginData[size];
                }
            };

    private FeedbackDataObj mPluginDataObj;

    private String mNameText;
    private String mEmailText;
    private String mFeedbackText;

    public FeedbackPluginData() {
        activeDataType = 19;
    }

    @Override
    public void init() {
        // The null check keeps an object restored by the Parcel constructor, so calling init after
        // unparcelling does not parse again. On a fresh instance, init keeps parsing on each call
        // until it gets a non-null result.
        if (mPluginDataObj == null) {
            mPluginDataObj = new Gson().fromJson(getPluginData(), FeedbackDataObj.class);
        }
    }

    public FeedbackDataObj getPluginDataObj() {return mPluginDataObj;}

    public void setNameText(String name) {mNameText = name;}

    public void setEmailText(String email) {mEmailText = email;}

    public void setFeedbackText(String msg) {mFeedbackText = msg;}

    public String getNameText() {return mNameText;}

    public String getEmailText() {return mEmailText;}

    public String getFeedbackText() {return mFeedbackText;}

    /**
     * Resets all three typed values at once; the parsed settings object is kept.
     */
    public void clearInfo() {
        mNameText = null;
        mEmailText = null;
        mFeedbackText = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The typed texts are not written, so an instance rebuilt from this parcel starts with all
        // three as null.
        dest.writeParcelable(this.mPluginDataObj, flags);
    }

    public FeedbackPluginData(Parcel in) {
        super(in);
        this.mPluginDataObj = in.readParcelable(getClass().getClassLoader());
    }

}
