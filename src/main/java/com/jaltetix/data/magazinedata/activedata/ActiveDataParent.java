/*
 * Base for every kind of active item on a magazine page. It keeps the mask, matrix and link read
 * from XML, the page and list positions, and an integer type that each subclass's no-arg
 * constructor sets. Parceling follows one shared protocol: writeToParcel writes the type, then
 * these base fields, and each subclass appends its own. CREATOR reads the leading type to pick
 * which subclass constructor runs, and that constructor calls the Parcel constructor here before
 * reading its own fields in the same order. getCorrectURL turns an ActiveDataUrl into a file
 * address for subclasses.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.jaltetix.data.magazinedata.activedata.plugins.CallBackData;
import com.jaltetix.data.magazinedata.activedata.plugins.FbSharePluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackPluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormData;

import org.simpleframework.xml.Element;

/**
 * Represents ActiveDataParent class, all active data types extend this class
 */
public class ActiveDataParent implements Parcelable {

    @Element(required = false)
    private String mask;

    @Element(required = false)
    private String matrix;

    @Element(required = false)
    private String link;

    private int pageIndex;

    /**
     * Type codes as mapped in CREATOR: 0 hotspot, 12 video, 13 Vimeo, 14 YouTube, 15 gallery, 16
     * SoundCloud, 17 sound, and 18 to 23 the plugin kinds. Any other value is rebuilt as a plain
     * ActiveDataParent. The code is set by subclass constructors, not read from XML.
     */
    protected int activeDataType;

    /**
     * mPageNumber and mPositionInList are not written to the Parcel, so a copy rebuilt from one
     * holds 0 in both until they are set again.
     */
    private int mPageNumber;

    private int mPositionInList;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMatrix() {
        return matrix;
    }

    public void setMatrix(String matrix) {
        this.matrix = matrix;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public int getActiveDataType() {
        return activeDataType;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int mPageNumber) {
        this.mPageNumber = mPageNumber;
    }

    /**
     * @return active data position in list
     */

    public int getPositionInList() {
        return mPositionInList;
    }

    public void setPositionInList(int mPositionInList) {
        this.mPositionInList = mPositionInList;
    }

    public ActiveDataParent() {
    }

    @Nullable
    public String getThumbnailURL() {
        // Base items have no thumbnail; video and Vimeo items override this.
        return null;
    }

    @Nullable
    String getCorrectURL(ActiveDataUrl activeDataUrl) {
        String correctUrl = null;
        if (activeDataUrl != null) {
            String UID = activeDataUrl.getUID();
            String serverUrl = activeDataUrl.getServerUrl();
            String mappedFileType = activeDataUrl.getMappedFileType();
            String fileType = activeDataUrl.getFileType();
            if (fileType.equalsIgnoreCase("flv") || fileType.equalsIgnoreCase("f4v")) {
                fileType = "MP4";
            }
            correctUrl = serverUrl + mappedFileType + "/" + UID.substring(0, 3) + "/" + UID.substring(3, 6) + "/" + UID + "." + fileType;
        }
        return correctUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // the leading type is consumed by CREATOR to pick the subclass
        dest.writeInt(this.activeDataType);
        if (this.mask != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.mask);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.matrix != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.matrix);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.link != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.link);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeInt(this.pageIndex);
        // The type is written a second time because CREATOR consumes the first copy; the Parcel
        // constructor reads this second copy back into activeDataType.
        dest.writeInt(this.activeDataType);
    }

    /**
     * Expects the Parcel to be positioned just after the leading type int, where CREATOR leaves
     * it. It reads the three flagged strings, then pageIndex and the type, in exactly the order
     * writeToParcel writes them.
     */
    protected ActiveDataParent(Parcel in) {
        boolean maskNotEmpty = in.readByte() == 1;
        if (maskNotEmpty) {
            this.mask = in.readString();
        }
        boolean matrixNotEmpty = in.readByte() == 1;
        if (matrixNotEmpty) {
            this.matrix = in.readString();
        }
        boolean linkNotEmpty = in.readByte() == 1;
        if (linkNotEmpty) {
            this.link = in.readString();
        }
        this.pageIndex = in.readInt();
        this.activeDataType = in.readInt();
    }

    public static final Parcelable.Creator<ActiveDataParent> CREATOR = new Parcelable.Creator<ActiveDataParent>() {

        @Override
        public ActiveDataParent createFromParcel(Parcel source) {
            ActiveDataParent activeDataParent;
            // Reads the leading type int and hands the rest of the Parcel to the matching subclass
            // constructor. A new subclass needs its own case here, plus write and read methods
            // that use the same field order.
            switch (source.readInt()) {
                case 0:
                    activeDataParent = new HotSpotActiveData(source);
                    break;
                case 12:
                    activeDataParent = new VideoActiveData(source);
                    break;
                case 13:
                    activeDataParent = new VimeoActiveData(source);
                    break;
                case 14:
                    activeDataParent = new YoutubeActiveData(source);
                    break;
                case 15:
                    activeDataParent = new GalleryActiveData(source);
                    break;
                case 16:
                    activeDataParent = new SoundCloudData(source);
                    break;
                case 17:
                    activeDataParent = new SoundData(source);
                    break;
                case 18:
                    activeDataParent = new FbSharePluginData(source);
                    break;
                case 19:
                    activeDataParent = new FeedbackPluginData(source);
                    break;
                case 20:
                    activeDataParent = new RatingData(source);
                    break;
                case 21:
                    activeDataParent = new ShoutBoxData(source);
                    break;
                case 22:
                    activeDataParent = new CallBackData(source);
                    break;
                case 23:
                    activeDataParent = new SubscribeFormData(source);
                    break;
                default:
                    activeDataParent = new ActiveDataParent(source);
                    break;
            }
            return activeDataParent;
        }

        @Override
        public ActiveDataParent[] newArray(int size) {
            return new ActiveDataParent[size];
        }
    };
}
