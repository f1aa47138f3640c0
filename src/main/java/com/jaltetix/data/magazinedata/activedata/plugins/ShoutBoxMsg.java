/*
 * Holds one comment as a Parcelable value with equality by content. equals and hashCode both use
 * the nickname and the text, so equal messages hash alike. That lets lists, sets and maps compare
 * and find messages by content.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * One shout-box comment: the nickname and the text.
 */
public class ShoutBoxMsg implements Parcelable {

    public static final Parcelable.Creator<ShoutBoxMsg> CREATOR =
            new Parcelable.Creator<ShoutBoxMsg>() {
                @Override
                public ShoutBoxMsg createFromParcel(Parcel source) {
                    return new ShoutBoxMsg(source);
                }

                @Override
                public ShoutBoxMsg[] newArray(int size) {
                    return new ShoutBoxMsg[size];
                }
            };

    private String mUserName;
    private String mMessage;

    public ShoutBoxMsg(String userName, String message) {
        mUserName = userName;
        mMessage = message;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Two messages are equal when both the nickname and the text are, so lists compare by content. */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal and does not throw when either side is null.
        return o instanceof ShoutBoxMsg && TextUtils.equals(mUserName, ((ShoutBoxMsg) o).mUserName)
                && TextUtils.equals(mMessage, ((ShoutBoxMsg) o).mMessage);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null elements and combines both fields, which keeps it
        // consistent with equals.
        return Arrays.hashCode(new Object[]{mUserName, mMessage});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nickname is written first and then the text, and the private constructor reads them
        // in that order.
        dest.writeString(mUserName);
        dest.writeString(mMessage);
    }

    /**
     * This constructor is private, so Parcel data is read only through CREATOR.
     */
    private ShoutBoxMsg(Parcel in) {
        mUserName = in.readString();
        mMessage = in.readString();
    }
}
