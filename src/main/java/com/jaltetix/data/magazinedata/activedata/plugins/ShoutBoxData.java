/*
 * Shout-box plugin from the XML element "shout_box". It combines settings parsed from plugin JSON
 * with live state: the current user name, an observable message list and a posting flag.
 * updateWithNewMsg clears the flag, then either pushes a message to the list or signals
 * cancellation on null. The parcel carries everything except the flag, which comes back false.
 */
package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.jaltetix.designElements.plugins.shoutBox.ObservableArrayList;
import com.jaltetix.designElements.plugins.shoutBox.ObservableList;

import java.util.ArrayList;

import org.simpleframework.xml.Root;

@Root(name = "shout_box", strict = false)
public class ShoutBoxData extends PluginDataParent {

    public static final Parcelable.Creator<ShoutBoxData> CREATOR =
            new Parcelable.Creator<ShoutBoxData>() {
                @Override
                public ShoutBoxData createFromParcel(Parcel source) {
                    return new ShoutBoxData(source);
                }

                @Override
                public ShoutBoxData[] newArray(int size) {
                    return new ShoutBoxData[size];
                }
            };

    private ShoutBoxDataObj mPluginDataObj;
    private String mCurrentUserName;
    /**
     * Created in both constructors and never reassigned, so getShoutBoxMsgsList never returns
     * null.
     */
    private ObservableList<ShoutBoxMsg> mShoutBoxMsgs;
    private boolean mLeaveCommentInProgress;

    public ShoutBoxData() {
        activeDataType = 21;
        mShoutBoxMsgs = new ObservableArrayList<>();
    }

    @Override
    public void init() {
        // A settings object already restored from a parcel is kept instead of being parsed again.
        if (mPluginDataObj == null) {
            mPluginDataObj = new Gson().fromJson(getPluginData(), ShoutBoxDataObj.class);
        }
    }

    public ShoutBoxDataObj getPluginDataObj() {
        return mPluginDataObj;
    }

    public String getCurrentUserName() {
        return mCurrentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        mCurrentUserName = currentUserName;
    }

    public void updateWithNewMsg(ShoutBoxMsg shoutBoxMsg) {
        // The flag is cleared before the list is notified, so any observer that checks
        // isLeaveCommentInProgress during the callback sees false.
        mLeaveCommentInProgress = false;
        // A non-null message goes to notifyOnNewMsg; null is treated as a failed or abandoned post
        // and routed to onCancel.
        if (shoutBoxMsg != null)
            mShoutBoxMsgs.notifyOnNewMsg(shoutBoxMsg);
        else
            mShoutBoxMsgs.onCancel();
    }

    public ObservableList<ShoutBoxMsg> getShoutBoxMsgsList() {
        return mShoutBoxMsgs;
    }

    public boolean isLeaveCommentInProgress() {
        return mLeaveCommentInProgress;
    }

    public void setLeaveCommentInProgress(boolean leaveCommentInProgress) {
        mLeaveCommentInProgress = leaveCommentInProgress;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mPluginDataObj, flags);
        // mLeaveCommentInProgress is not written, so a rebuilt instance always starts with it
        // false.
        dest.writeString(this.mCurrentUserName);
        dest.writeTypedList(this.mShoutBoxMsgs);
    }

    public ShoutBoxData(Parcel in) {
        super(in);
        this.mPluginDataObj = in.readParcelable(getClass().getClassLoader());
        this.mCurrentUserName = in.readString();
        // Messages are read with ShoutBoxMsg.CREATOR into an ArrayList, then copied in order into
        // a new ObservableArrayList, which replaces the list built by the default constructor.
        ArrayList<ShoutBoxMsg> list = in.createTypedArrayList(ShoutBoxMsg.CREATOR);
        mShoutBoxMsgs = new ObservableArrayList<>();
        mShoutBoxMsgs.addAll(list);
    }
}
